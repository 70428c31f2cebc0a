/*
 * Releases the captured DisconnectJob from VpnServiceController's service slot when invoked. Both
 * kind branches do the same release and return Unit. ServiceDeathRecipient schedules this action
 * with kind 0 after a binder dies.
 */
package app.vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StopAction implements Function0 {
    public final int kind;
    public final DisconnectJob job;

    public StopAction(DisconnectJob job, int kind) {
        this.kind = kind;
        this.job = job;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                VpnServiceController.serviceSlot.release(this.job);
                break;
            default:
                VpnServiceController.serviceSlot.release(this.job);
                break;
        }
        return Unit.INSTANCE;
    }
}
