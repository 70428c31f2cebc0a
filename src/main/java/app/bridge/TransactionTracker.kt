/*
 * Tracks entries under a version counter, and lets a commit attempt succeed only when the attempt
 * is active, its version matches and no entries remain. put raises the version and records an
 * entry, and removeEntriesFor drops an owner's entries. runAttempts repeats an action until
 * canCommit passes or the attempt goes stale. The methods that use the map cast entries to a
 * LinkedHashMap, which only the mode 2 constructor stores.
 */
package app.bridge

import app.aidl.CommitAttempt
import app.aidl.TrackedEntry
import service.diagnostics.ServiceInstanceIdentity
import app.vpn.ServiceInitAction
import java.util.LinkedHashMap

class TransactionTracker {
    var lastRemovedKey: Any? = null
    @JvmField
    var entries: Any? = null
    @JvmField
    var version = 0L
    /** Key of the last forwarded disconnect (mode 1). */
    @JvmField
    var lastKey: Any? = null

    constructor(mode: Int) {
        when(mode) {
            2 -> { entries = LinkedHashMap<Any?, Any?>() }
            else -> {
                entries = ServiceInitAction(3)
                version = Long.MIN_VALUE
            }
        }
    }

    constructor()

    suspend fun runAttempts(attempt: CommitAttempt, maxAttempts: Int, action: suspend () -> Unit): Boolean {
        // A maxAttempts of 0 skips the loop and returns a single canCommit check.
        require(maxAttempts >= 0)
        for (round in 0 until maxAttempts) {
            if (canCommit(attempt)) return true
            // This checks liveness and version but not emptiness, so the action keeps running
            // while entries remain. A put in between changes the version and ends the loop with
            // false.
            val proceed = synchronized(this) { attempt.isActive && attempt.version == version }
            if (!proceed) return false
            action()
        }
        return canCommit(attempt)
    }

    @Synchronized
    fun canCommit(attempt: CommitAttempt): Boolean =
        attempt.isActive && attempt.version == version && (entries as LinkedHashMap<*, *>).isEmpty()

    @Synchronized
    fun put(key: ServiceInstanceIdentity, owner: Any?) {
        // Each put raises the version, so any attempt that captured the old version no longer
        // matches.
        version += 1
        (entries as LinkedHashMap<Any?, Any?>)[key] = TrackedEntry(key, owner)
    }

    @Synchronized
    fun removeEntriesFor(owner: Any?) {
        val map = entries as LinkedHashMap<Any?, TrackedEntry>
        // Keys are gathered first so the map is not changed while its values are read.
        // lastRemovedKey ends as the last matching key in insertion order.
        val matchingKeys = map.values.filter { it.owner === owner }.map { it.key }
        for (key in matchingKeys) {
            map.remove(key)
            lastRemovedKey = key
        }
    }
}
