/*
 * Adapts a start request to the same two-argument shape, service and result callback, that
 * RangeSearchAction kind 0 uses for stop, so both requests can be run by the same caller.
 */
package app.vpn;

import com.mivario.clash.service.models.VpnOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import service.diagnostics.ServiceInstanceIdentity;

/**
 * Sends a start request with the options, delay and identity captured at creation; the outcome
 * reaches onResult through TimeCallbackBinder variant 0.
 */
public final class VpnStartAction implements Function2 {
    public final VpnOptions options;
    public final long delayMs;
    public final ServiceInstanceIdentity identity;

    public VpnStartAction(VpnOptions options, long delayMs, ServiceInstanceIdentity identity) {
        this.options = options;
        this.delayMs = delayMs;
        this.identity = identity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        V0.IRemoteService service = (V0.IRemoteService) first;
        Function1 callback = (Function1) second;
        // Both arguments are checked for null before anything is sent, so a missing service or
        // callback throws here instead of inside the remote call.
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(callback, "onResult");
        VpnOptions options = this.options;
        long delayMs = this.delayMs;
        ServiceInstanceIdentity identity = this.identity;
        // A null identity or token becomes an empty token, and a null identity gives activation
        // order 0, matching the defaults that RangeSearchAction's stop request uses.
        String token = identity != null ? identity.token : null;
        if (token == null) {
            token = "";
        }
        service.start(options, delayMs, token, identity != null ? identity.activationOrder : 0L, new TimeCallbackBinder(callback, 0));
        return Unit.INSTANCE;
    }
}
