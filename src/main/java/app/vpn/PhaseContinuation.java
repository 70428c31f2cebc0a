/*
 * Resumes ServiceRuntime.runPhase after it suspends, keeping a ServiceState and a Mutex across the
 * pause. invokeSuspend stores the delivered result, sets the top bit of label and calls runPhase
 * again with null as its first argument and itself as the continuation.
 */
package app.vpn;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhaseContinuation extends ContinuationImpl {
    public ServiceState L$0;
    public Mutex L$1;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public PhaseContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runPhase(null, this);
    }
}
