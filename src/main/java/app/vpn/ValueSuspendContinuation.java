package app.vpn;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValueSuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceController controller;

    public ValueSuspendContinuation(VpnServiceController vpnServiceController, ContinuationImpl continuation) {
        super(continuation);
        this.controller = vpnServiceController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters stopService with this frame. The return value is passed through unwrapped,
        // unlike the frames that wrap it in z2.IChunkAck.
        return this.controller.stopService(null, this);
    }
}
