/*
 * Resumes ServiceRuntime.bindProfile after a suspension and keeps an instance identity and a
 * Function0 across the pause. invokeSuspend stores the delivered result, sets the top bit of label
 * and calls bindProfile again with null for both value arguments and itself as the continuation.
 */
package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import service.diagnostics.ServiceInstanceIdentity;

public final class ProfileContinuation extends ContinuationImpl {
    public ServiceInstanceIdentity L$0;
    public Function0 L$1;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public ProfileContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.bindProfile(null, null, this);
    }
}
