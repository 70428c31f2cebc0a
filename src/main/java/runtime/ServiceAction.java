package runtime;

import android.app.Service;

import com.mivario.clash.service.CommonService;
import com.mivario.clash.service.VpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;
import app.util.AppUtils;

/**
 * Lifecycle steps of the :remote services, by kind: 1 created (registered as the running host),
 * 2 revoked and 5 stop requested (running cleared, foreground and service stopped; onDestroy then
 * stops the core), 3 the notification manager (lazy value), 4 after destroy (SERVICE_DESTROYED
 * broadcast for every identity the instance was started for).
 */
public final class ServiceAction implements Function0 {
    public final Service service;
    public final int kind;

    public ServiceAction(Service service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 1:
                ServiceRegistry.INSTANCE.register((ServiceHost) service);
                break;
            case 2:
            case 5:
                if (service instanceof VpnService) {
                    ((VpnService) service).running = false;
                }
                service.stopForeground(true);
                service.stopSelf();
                break;
            case 3:
                return ForegroundStartAction.notificationManager(service);
            default: {
                IdentityRegistry identities = service instanceof VpnService
                        ? ((VpnService) service).identities
                        : ((CommonService) service).identities;
                for (ServiceInstanceIdentity identity : identities.drain()) {
                    if (service instanceof VpnService) {
                        ((VpnService) service).notifyIdentityDestroyed(identity);
                    } else {
                        AppUtils.sendServiceBroadcast(ServiceLifecycleEvent.SERVICE_DESTROYED, identity);
                    }
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
