/*
 * Represents one call waiting on a ServiceBridge. It counts as pending while it is in the bridge's
 * registry set. complete, fail and completeWithError all go through ServiceBridge.tryComplete,
 * which removes the request from the set. Only the call that actually removes it runs its settle
 * callbacks and then its reply. Reads and writes of the set are synchronized on the bridge, so
 * whenSettled and isPending see the same state as tryComplete.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BridgeRequest {
    public final ServiceBridge bridge; public final String method; public final Function1 reply; public final ArrayList settleCallbacks;
    public BridgeRequest(ServiceBridge bridge, String method, Function1 reply) { this.bridge = bridge; this.method = method; this.reply = reply; this.settleCallbacks = new ArrayList(); }
    public final void complete(Object value) { ServiceBridge.tryComplete(bridge, this, new Success(value)); }
    public final void fail(String code, String message) { ServiceBridge.tryComplete(bridge, this, new Failure(code, message)); }
    /**
     * Without a prepared failure, the code is chosen from the error's type: a
     * CancellationException gives SERVICE_BRIDGE_CANCELLED and any other error gives
     * SERVICE_BRIDGE_FAILED. The error is reported to the bridge only if this call settled the
     * request.
     */
    public final boolean completeWithError(Throwable error, Failure failure) { Intrinsics.checkNotNullParameter(error, "error"); Failure prepared = failure; if (prepared == null) { if (error instanceof CancellationException) { prepared = new Failure("SERVICE_BRIDGE_CANCELLED", "Android service bridge request was cancelled"); } else prepared = new Failure("SERVICE_BRIDGE_FAILED", "Android service bridge request failed"); } boolean completed = ServiceBridge.tryComplete(bridge, this, prepared); if (completed) bridge.reportError(method, error); return completed; }
    /**
     * Runs callback when the request settles, before the reply goes out; at once if it already has.
     */
    public final void whenSettled(Function0 callback) { boolean pending; synchronized (bridge) { pending = ((LinkedHashSet) bridge.registry).contains(this); if (pending) settleCallbacks.add(callback); } if (!pending) callback.invoke(); }
    public final boolean isPending() { synchronized (bridge) { return ((LinkedHashSet) bridge.registry).contains(this); } }
}
