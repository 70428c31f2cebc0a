/*
 * Flow collector that finishes one ConnectionSession on a value it receives while that session is
 * still the one in the holder. The check and the completed flag are set under the holder's lock.
 * Cancelling the collector job and resuming the waiting continuation happen after the lock is
 * released.
 */
package service.diagnostics;

import app.provider.ValueHolder;
import app.vpn.ContinuationResumer;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SessionCompletion implements FlowCollector {
    public final ValueHolder holder;
    public final ConnectionSession session;
    public final Job collector;
    public final ContinuationResumer resumer;

    public SessionCompletion(ValueHolder holder, ConnectionSession session,
                             Job collector, ContinuationResumer resumer) {
        this.holder = holder;
        this.session = session;
        this.collector = collector;
        this.resumer = resumer;
    }

    // Only the session that is still current completes, cancels the job and resumes with the value.
    @Override
    public final Object emit(Object value, Continuation continuation) {
        ConnectionSession current = session;
        Intrinsics.checkNotNullParameter(current, "session");
        boolean claimed;
        synchronized (holder) {
            if (holder.value != current) {
                // A session that is no longer in the holder is stale, so its value is ignored and
                // nothing is resumed.
                claimed = false;
            } else {
                current.completed = true;
                claimed = true;
            }
        }
        if (claimed) {
            // The job is cancelled with no cause before the value is resumed.
            collector.cancel((java.util.concurrent.CancellationException) null);
            resumer.resume(value);
        }
        return Unit.INSTANCE;
    }
}
