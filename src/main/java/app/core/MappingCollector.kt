@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import android.content.Intent
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector shared by several flow operators; [kind] selects the transformation
 * applied to each value before it is passed to [downstream].
 */
class MappingCollector(
    private val downstream: FlowCollector<Any?>,
    private val kind: Int,
) : FlowCollector<Any?> {

    /**
     * kind 0 expects a State, kinds 2 and 3 an Intent, and any other kind a Preferences; a value of
     * another type throws ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Only the value of a Data is passed on; every other State ends the flow with an
                // exception.
                val state = value as androidx.datastore.core.State<*>
                when (state) {
                    is ReadException -> throw state.readException
                    is Data -> downstream.emit(state.value)
                    is Final, is UnInitialized -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1 -> {
                // Drops null values
                if (value != null) {
                    downstream.emit(value)
                }
            }
            // Kinds 2 and 3 both emit true only for SCREEN_ON; any other action, or a null action,
            // gives false.
            2 -> downstream.emit((value as Intent).action == "android.intent.action.SCREEN_ON")
            3 -> downstream.emit((value as Intent).action == "android.intent.action.SCREEN_ON")
            else -> downstream.emit((value as Preferences).asMap().keys)
        }
    }
}
