package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopServiceContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public StopServiceContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters stopService with this frame. The return value is passed through unwrapped,
        // unlike the frames that wrap it in kotlin.Result.
        return this.controller.stopService(null, this);
    }
}
