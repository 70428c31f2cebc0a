package app.bridge

import kotlinx.coroutines.CoroutineScope as CoroutineScopeOwner

/** The consumer that receives the awaited value. */
typealias Callback = androidx.core.util.Consumer<Any?>

class DispatchSuspend(private val callback: Callback, private val source: DispatchSource, private val variant: Int) {
    suspend fun invoke(scope: CoroutineScopeOwner) {
        // Every variant other than 0 reads through awaitValueAlt.
        val value = when(variant) {
            0 -> source.awaitValue()
            else -> source.awaitValueAlt()
        }
        // The callback runs only after the awaited value arrives.
        callback.accept(value)
    }
}
