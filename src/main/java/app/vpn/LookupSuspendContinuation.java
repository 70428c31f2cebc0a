/*
 * Resume frame for WorkerPool.lookup, tied to one pool at construction. On resume it stores the
 * value in arg, sets label's sign bit and calls lookup on that pool with null arguments and this
 * frame. index, lock, token and worker are not written here.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import app.worker.WorkerPool;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LookupSuspendContinuation extends ContinuationImpl {
    public Object arg;
    public int index;
    public int label;
    public Mutex lock;
    public final WorkerPool pool;
    public ActiveFlag token;
    public Object worker;

    public LookupSuspendContinuation(WorkerPool workerPool, ContinuationImpl continuation) {
        super(continuation);
        this.pool = workerPool;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.arg = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.pool.lookup(null, null, this);
        // A result that did not suspend is wrapped in kotlin.Result.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }
}
