package runtime;

import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

import service.diagnostics.ServiceInstanceIdentity;

/** What RemoteService was last asked to run, read by the services it starts (same process). */
public final class LastRequest {
    public static volatile VpnOptions options;
    public static volatile ServiceInstanceIdentity identity;
    public static volatile NotificationParams notification;

    private LastRequest() {
    }
}
