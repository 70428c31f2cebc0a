/*
 * Resumes ServiceRuntime.bindService after it suspends. The public fields hold that method's
 * values across the pause, and invokeSuspend stores the delivered result, sets the top bit of
 * label and calls bindService again with this object as its continuation.
 */
package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import service.diagnostics.ServiceInstanceIdentity;

public final class BindContinuation extends ContinuationImpl {
    public ServiceInstanceIdentity L$0;
    public Function0 L$1;
    public ServiceState L$2;
    public ServiceInstanceIdentity L$3;
    public long J$0;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public BindContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Every value argument is null here, so on this path bindService cannot depend on its
        // arguments and has to use what the fields hold.
        return this.this$0.bindService(null, null, null, null, this);
    }
}
