/*
 * Handles a service action whose transport could not be confirmed. It logs the error's simple
 * class name. Then, if the bridge request is still pending and its lease is still active in the
 * controller's worker pool, it asks the plugin to post a fixed message to Flutter with the
 * supplied result callback.
 */
package app.bridge;

import app.vpn.ActiveFlag;
import app.vpn.VpnServiceController;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import service.diagnostics.AppHolder;

public final class TransportFailureHandler implements Function2 {
    public final ActiveFlag lease;
    public final ServicePlugin plugin;
    public final BridgeRequest request;

    public TransportFailureHandler(BridgeRequest request, ActiveFlag lease, ServicePlugin plugin) {
        this.request = request;
        this.lease = lease;
        this.plugin = plugin;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object thrown, Object callback) {
        Throwable error = (Throwable) thrown;
        Function1 onResult = (Function1) callback;
        AppHolder instance = AppHolder.instance;
        StringBuilder sb = new StringBuilder("Service action transport unconfirmed: ");
        sb.append(error.getClass().getSimpleName());
        instance.getClass();
        AppHolder.logMessage(sb.toString());
        // A request that is already settled, or a lease that is missing or inactive, gets only the
        // log line.
        if (this.request.isPending()) {
            ActiveFlag lease = this.lease;
            if (lease != null) {
                if (VpnServiceController.workerPool.isLeaseActive(lease)) {
                    this.plugin.postToFlutter("Service action transport unconfirmed", onResult);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
