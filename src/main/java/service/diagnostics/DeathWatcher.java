package service.diagnostics;

import android.os.IBinder;

import kotlin.Pair;

/**
 * Bound to one connection generation, so the death of a replaced binder is dropped by
 * claimFailure.
 */
public final class DeathWatcher implements IBinder.DeathRecipient {
    public final BindTracker tracker;
    public final long generation;
    public final T2.s_2 callback;

    public DeathWatcher(BindTracker tracker, long generation, T2.s_2 verifier) {
        this.tracker = tracker;
        this.generation = generation;
        this.callback = verifier;
    }

    @Override
    public void binderDied() {
        BindFailure failure = BindFailure.BINDER_DIED;
        long failureGeneration = generation;
        String message = tracker.claimFailure(failure, failureGeneration);
        if (message != null) {
            // Reports the death as a pair with no binder and the failure message.
            Pair pair = new Pair(null, message);
            ((T2.r_2) this.callback).i(pair);
        }
    }
}
