package app.bridge;

import app.vpn.ActiveFlag;
import app.vpn.VpnServiceController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import service.diagnostics.AppHolder;

/**
 * Handles an unconfirmed action transport and logs only the error's class name. It reports to
 * Flutter only while the request is still pending and its lease is active; otherwise onResult is
 * never called here.
 */
public final class TransportFailureHandler implements Function2 {
    public final ActiveFlag lease;
    public final ServicePlugin plugin;
    public final BridgeRequest result;

    public TransportFailureHandler(BridgeRequest result, ActiveFlag lease, ServicePlugin plugin) {
        this.result = result;
        this.lease = lease;
        this.plugin = plugin;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object error, Object callback) {
        Throwable th = (Throwable) error;
        Function1 onResult = (Function1) callback;
        AppHolder instance = AppHolder.instance;
        StringBuilder sb = new StringBuilder("Service action transport unconfirmed: ");
        sb.append(th.getClass().getSimpleName());
        instance.getClass();
        AppHolder.logMessage(sb.toString());
        if (this.result.isPending()) {
            ActiveFlag lease = this.lease;
            if (lease != null) {
                VpnServiceController controller = VpnServiceController.INSTANCE;
                if (VpnServiceController.workerPool.isLeaseActive(lease)) {
                    this.plugin.postToFlutter("Service action transport unconfirmed", onResult);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
