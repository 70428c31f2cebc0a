package app.bridge;

import app.vpn.StartOutcomeCallback;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class RequestSettledListener implements Function2 {
    public final ServiceHost service; public final StartOutcomeCallback callback;
    public RequestSettledListener(ServiceHost svc, StartOutcomeCallback cb) { this.service = svc; this.callback = cb; }
    /**
     * SUPERSEDED leaves the request codes and the pending entry in place. Every other outcome
     * drops every request code mapped to this request, and its pending entry, before the callback
     * hears the outcome.
     */
    @Override public final Object invoke(Object obj, Object obj2) { RequestKey settledRequest = (RequestKey) obj; RequestOutcome outcome = (RequestOutcome) obj2; Intrinsics.checkNotNullParameter(settledRequest, "settledRequest"); Intrinsics.checkNotNullParameter(outcome, "outcome"); if (outcome != RequestOutcome.SUPERSEDED) { service.callbacks.entrySet().removeIf(entry -> Intrinsics.areEqual(((Map.Entry) entry).getValue(), settledRequest)); service.fallbackCallbacks.entrySet().removeIf(entry -> Intrinsics.areEqual(((Map.Entry) entry).getValue(), settledRequest)); service.pendingFlags.remove(settledRequest); } this.callback.invoke(outcome); return Unit.INSTANCE; }
}
