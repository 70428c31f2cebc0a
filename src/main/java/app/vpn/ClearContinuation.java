/*
 * Resumes ServiceRuntime.clearState when a suspended call completes. It stores the delivered
 * result and sets the top bit of label, then calls clearState again with itself as the
 * continuation.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public ClearContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Object outcome = this.this$0.clearState(this);
        // The coroutine suspension marker is returned unchanged so the caller keeps waiting; any
        // finished outcome goes through boxResult before it is returned.
        if (outcome == suspended) {
            return outcome;
        }
        return ServiceCallsKt.boxResult(outcome);
    }
}
