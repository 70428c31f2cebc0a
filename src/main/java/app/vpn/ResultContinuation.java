/*
 * Resumes ServiceRuntime.awaitResult after it suspends, keeping a Mutex and an int across the
 * pause. invokeSuspend stores the delivered result, sets the top bit of label and calls
 * awaitResult again with itself as the continuation.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Mutex L$0;
    public int I$0;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public ResultContinuation(ServiceRuntime serviceRuntime, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Object outcome = this.this$0.awaitResult(this);
        // The suspension marker is returned untouched, the same way as in ClearContinuation; only
        // a finished outcome goes through boxResult.
        if (outcome == suspended) {
            return outcome;
        }
        return ServiceCallsKt.boxResult(outcome);
    }
}
