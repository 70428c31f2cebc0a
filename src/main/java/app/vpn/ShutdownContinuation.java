/*
 * Resumes ServiceRuntime.shutdownService after a suspension. Two ServiceState values, an instance
 * identity and a long are kept in its fields across the pause. invokeSuspend stores the result,
 * sets the top bit of label and calls shutdownService again with null for both value arguments.
 */
package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import service.diagnostics.ServiceInstanceIdentity;

public final class ShutdownContinuation extends ContinuationImpl {
    public ServiceState L$0;
    public ServiceInstanceIdentity L$1;
    public ServiceState L$2;
    public long J$0;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public ShutdownContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.shutdownService(null, null, this);
    }
}
