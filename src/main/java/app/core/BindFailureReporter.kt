package app.core

import android.os.IBinder
import kotlinx.coroutines.channels.ProducerScope
import service.diagnostics.BindFailure
import service.diagnostics.BindTracker

/**
 * Reports a bind failure of the current connection generation to the bind flow, at most once per
 * generation (BindTracker.claimFailure), as a pair with no binder and the failure's message.
 */
object BindFailureReporter {

    @JvmStatic
    fun reportFailure(tracker: BindTracker, callback: ProducerScope<Pair<IBinder?, String>>, failure: BindFailure) {
        val generation = synchronized(tracker) { tracker.generation }
        val message = tracker.claimFailure(failure, generation) ?: return
        callback.trySend(Pair(null, message))
    }
}
