/*
 * Resume frame for VpnServiceController.executeWithTimeout. Each resume stores the value, sets
 * label's sign bit and calls that method again with null arguments and this frame. Any return
 * other than the suspended marker is wrapped by ServiceCallsKt.boxResult.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public SuspendCallContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.controller.executeWithTimeout(null, null, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }
}
