/*
 * Death recipient tied to one binder generation. When the binder dies it claims BINDER_DIED on the
 * tracker and, if the claim wins, sends a null binder paired with the failure message.
 */
package service.diagnostics;

import android.os.IBinder;

import app.util.ServiceCallsKt;

import kotlin.Pair;
import kotlinx.coroutines.channels.ProducerScope;

public final class DeathWatcher implements IBinder.DeathRecipient {
    public final BindTracker tracker;
    public final long generation;
    public final ProducerScope callback;

    public DeathWatcher(BindTracker tracker, long generation, ProducerScope callback) {
        this.tracker = tracker;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public void binderDied() {
        String message = tracker.claimFailure(BindFailure.BINDER_DIED, generation);
        // null means another generation is current or an equal or higher-ranked failure was
        // already claimed, so nothing is sent.
        if (message != null) {
            Pair pair = new Pair(null, message);
            ServiceCallsKt.sendOrDrop(this.callback, pair);
        }
    }
}
