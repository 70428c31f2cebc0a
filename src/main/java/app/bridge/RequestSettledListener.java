package app.bridge;

import app.vpn.ServiceStateCallback;

import java.util.Map;

public final class RequestSettledListener implements K2.p_2 {
    public final ServicePlugin service; public final ServiceStateCallback callback;
    public RequestSettledListener(ServicePlugin svc, ServiceStateCallback cb) { this.service = svc; this.callback = cb; }
    /**
     * SUPERSEDED leaves the request codes and the pending entry in place. Every other outcome
     * drops every request code mapped to this request, and its pending entry, before the callback
     * hears the outcome.
     */
    @Override public final Object g(Object obj, Object obj2) { PermissionRequest settledRequest = (PermissionRequest) obj; RequestOutcome outcome = (RequestOutcome) obj2; L2.i_2.e(settledRequest, "settledRequest"); L2.i_2.e(outcome, "outcome"); if (outcome != RequestOutcome.SUPERSEDED) { service.permissionRequests.entrySet().removeIf(entry -> L2.i_2.a(((Map.Entry) entry).getValue(), settledRequest)); service.activityRequests.entrySet().removeIf(entry -> L2.i_2.a(((Map.Entry) entry).getValue(), settledRequest)); service.pendingRequests.remove(settledRequest); } this.callback.i(outcome); return z2.g_2.a; }
}
