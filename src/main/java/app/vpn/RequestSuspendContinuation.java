/*
 * Resume frame for VpnServiceController.sendRequest. Each resume stores the value, sets label's
 * sign bit and calls sendRequest with null, 0 and null plus this frame, returning its result
 * unwrapped.
 */
package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RequestSuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public RequestSuspendContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.controller.sendRequest(null, 0L, null, this);
    }
}
