/*
 * Resume frame for VpnServiceController.updateNotification. Each resume stores the value in
 * result, sets label's sign bit and calls updateNotification again with a null argument and this
 * frame, returning the suspended marker as is.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateNotificationContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public UpdateNotificationContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.controller.updateNotification(null, this);
        // A result that did not suspend is wrapped in kotlin.Result.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }
}
