/*
 * Suspends until the source yields a value, then hands that value, null included, to the callback.
 */
package app.bridge

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope

class DispatchSuspend(private val callback: Consumer<Any?>, private val source: DispatchSource, private val variant: Int) {
    suspend fun invoke(scope: CoroutineScope) {
        // Variant 0 uses awaitValue, and every other variant uses awaitValueAlt.
        val value = when(variant) {
            0 -> source.awaitValue()
            else -> source.awaitValueAlt()
        }
        callback.accept(value)
    }
}
