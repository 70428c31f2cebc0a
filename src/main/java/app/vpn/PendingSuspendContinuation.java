/*
 * Resume frame for WorkerPool.acquire, bound to one pool when built. Each resume stores the value
 * in arg and sets label's sign bit without touching its low bits; index, lock, pending and token
 * are left as they are.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import app.core.ServiceActionTask;
import app.worker.WorkerPool;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PendingSuspendContinuation extends ContinuationImpl {
    public Object arg;
    public int index;
    public int label;
    public Mutex lock;
    public ServiceActionTask pending;
    /**
     * Fixed at construction, so every resume calls back into the same pool.
     */
    public final WorkerPool pool;
    public ActiveFlag token;

    public PendingSuspendContinuation(WorkerPool workerPool, ContinuationImpl continuation) {
        super(continuation);
        this.pool = workerPool;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.arg = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters WorkerPool.acquire with this frame. A result that did not suspend is wrapped
        // in kotlin.Result.
        Object outcome = this.pool.acquire(null, null, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }
}
