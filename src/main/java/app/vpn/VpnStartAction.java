package app.vpn;

import com.mivario.clash.service.models.VpnOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import service.diagnostics.ServiceInstanceIdentity;

/**
 * Sends a start request with the options, delay and identity captured at creation; the outcome
 * reaches onResult through ResultCallback variant 0.
 */
public final class VpnStartAction implements Function2 {
    public final VpnOptions $startVPnArgs;
    public final long $delayMs;
    public final ServiceInstanceIdentity $profile;

    public VpnStartAction(VpnOptions vpnOptions, long j, ServiceInstanceIdentity serviceInstanceIdentity) {
        this.$startVPnArgs = vpnOptions;
        this.$delayMs = j;
        this.$profile = serviceInstanceIdentity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        V0.IRemoteService service = (V0.IRemoteService) obj;
        Function1 callback = (Function1) obj2;
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(callback, "onResult");
        VpnOptions vpnOptions = this.$startVPnArgs;
        long j = this.$delayMs;
        ServiceInstanceIdentity serviceInstanceIdentity = this.$profile;
        // With no identity the service receives an empty token and activation order 0.
        String str = serviceInstanceIdentity != null ? serviceInstanceIdentity.token : null;
        if (str == null) {
            str = "";
        }
        service.start(vpnOptions, j, str, serviceInstanceIdentity != null ? serviceInstanceIdentity.activationOrder : 0L, new ResultCallback(callback, 0));
        return Unit.INSTANCE;
    }
}
