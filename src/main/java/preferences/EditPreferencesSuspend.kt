/*
 * Applies a suspending transform to DataStore preferences. Variant 0 freezes and returns what the
 * transform returns, while any other variant lets the transform edit a mutable copy and returns
 * that copy.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package preferences

import androidx.datastore.preferences.core.MutablePreferences
import java.util.LinkedHashMap

class EditPreferencesSuspend(private val transform: suspend (MutablePreferences) -> Any?, private val variant: Int) {
    suspend fun invoke(mutablePreferences: MutablePreferences): MutablePreferences = when (variant) {
        0 -> {
            // Variant 0 needs the transform to return MutablePreferences, or this cast throws.
            val preferences = transform(mutablePreferences) as MutablePreferences
            preferences.freeze()
            preferences
        }

        else -> {
            val snapshot = mutablePreferences.asMap()
            val copy = LinkedHashMap(snapshot)
            val edited = MutablePreferences(copy, false)
            transform(edited)
            edited
        }
    }
}
