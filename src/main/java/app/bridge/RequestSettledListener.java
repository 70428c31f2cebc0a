/*
 * Function called with a request and its outcome when that request settles. It clears the
 * service's bookkeeping for the request, then passes the outcome to a start-outcome callback.
 */
package app.bridge;

import app.vpn.StartOutcomeCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class RequestSettledListener implements Function2 {
    public final ServiceHost service; public final StartOutcomeCallback callback;
    public RequestSettledListener(ServiceHost service, StartOutcomeCallback callback) { this.service = service; this.callback = callback; }
    /**
     * For SUPERSEDED, the request-code maps and pending flags are left as they are. Every other
     * outcome removes all map entries whose value is this request, since the maps are keyed by
     * code. The callback receives the outcome in every case.
     */
    @Override public final Object invoke(Object request, Object result) { RequestKey settledRequest = (RequestKey) request; RequestOutcome outcome = (RequestOutcome) result; Intrinsics.checkNotNullParameter(settledRequest, "settledRequest"); Intrinsics.checkNotNullParameter(outcome, "outcome"); if (outcome != RequestOutcome.SUPERSEDED) { service.permissionRequestCodes.entrySet().removeIf(entry -> Intrinsics.areEqual(entry.getValue(), settledRequest)); service.consentRequestCodes.entrySet().removeIf(entry -> Intrinsics.areEqual(entry.getValue(), settledRequest)); service.pendingFlags.remove(settledRequest); } this.callback.invoke(outcome); return Unit.INSTANCE; }
}
