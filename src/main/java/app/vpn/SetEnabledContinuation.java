/*
 * Resume frame for VpnServiceController.setVpnEnabled. Each resume stores the value in result,
 * sets the sign bit of label while keeping its low bits, and calls setVpnEnabled with false and
 * this frame.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetEnabledContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public SetEnabledContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.controller.setVpnEnabled(false, this);
        // A result that did not suspend is wrapped in kotlin.Result.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }
}
