/*
 * Keeps the set of pending BridgeRequests and settles them. tryComplete removes a request under
 * the bridge's lock, and only if it was still present does it run the callbacks and reply outside
 * the lock. detach settles every remaining request with a detached failure. Errors go to the host
 * function. Two other constructors give other uses. With a SavedStateRegistryOwner, attach ties a
 * saved-state registry to the owner's lifecycle. With two double arrays, expandBounds grows a box
 * by a transformed point.
 */
package app.bridge;

import java.util.LinkedHashSet;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ServiceBridge {
   /**
    * host and registry depend on the constructor. They are a Function2 and a LinkedHashSet of
    * requests, an owner and a SavedStateRegistry, or a matrix and a bounds array.
    */
   public boolean attached; public final Object host; public final Object registry;
    public ServiceBridge(Function2 host) { this.host = host; this.registry = new LinkedHashSet(); }
    /**
     * Only valid for an instance built with the SavedStateRegistryOwner constructor, since registry is cast to
     * SavedStateRegistry. Throws unless the lifecycle is still INITIALIZED and the registry was not yet
     * attached.
     */
    public void attach() { Object owner = this.host; Lifecycle lifecycle = ((LifecycleOwner)owner).getLifecycle(); if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) throw new IllegalStateException("Restarter must be created only during owner's initialization stage"); lifecycle.addObserver(new Recreator((SavedStateRegistryOwner)owner)); SavedStateRegistry registry = (SavedStateRegistry)this.registry; registry.performAttach$savedstate_release(lifecycle); attached = true; }
    /**
     * The first call sets attached, then copies and clears the set under the lock and settles the
     * copy outside it. Later calls return at once, and later tryComplete calls find nothing to
     * remove.
     */
    public void detach() { final Iterable requests; synchronized (this) { if (attached) { return; } attached = true; requests = CollectionsKt.toList(((LinkedHashSet)this.registry)); ((LinkedHashSet)this.registry).clear(); } for (final BridgeRequest request: (Iterable<BridgeRequest>) requests) { settle(request, new Failure("SERVICE_BRIDGE_DETACHED", "Android service bridge is detached")); } }
    /**
     * Every settle callback runs even if an earlier one throws. Each error is reported, and the
     * reply callback receives the outcome last.
     */
    public void settle(BridgeRequest request, final BridgeResult outcome) { final Iterable callbacks; synchronized (this) { callbacks = CollectionsKt.toList(request.settleCallbacks); request.settleCallbacks.clear(); } for (final Function0 callback: (Iterable<Function0>) callbacks) { Object result; try { result = callback.invoke(); } catch (Throwable thrown) { result = ResultKt.createFailure(thrown); } final Throwable callbackError = result instanceof Result.Failure ? ((Result.Failure) result).exception : null; if (callbackError != null) { reportError(request.method, callbackError); } } try { request.reply.invoke(outcome); } catch (Throwable callbackError) { reportError(request.method, callbackError); } }
    /**
     * Errors thrown by the host handler are caught and dropped, so reporting never throws to its
     * caller.
     */
    public void reportError(String method, Throwable error) {
            try {
                ((Function2)this.host).invoke(method, error);
            }
            catch (Throwable thrown) {
                ResultKt.createFailure(thrown);
            }
        }
    /**
     * Removing the request under the lock decides which call settles it. Settling runs after the
     * lock is released.
     */
    public static final boolean tryComplete(ServiceBridge bridge, BridgeRequest request, BridgeResult outcome) { boolean removed; synchronized (bridge) { removed = ((LinkedHashSet)bridge.registry).remove(request); } if (!removed) { return false; } bridge.settle(request, outcome); return true; }
    /**
     * Only instances built by this constructor hold a SavedStateRegistry that attach can cast.
     */
    public ServiceBridge(SavedStateRegistryOwner host) { this.host = host; SavedStateRegistry registry = new SavedStateRegistry(); this.registry = registry; }
    public ServiceBridge(boolean attached, double[] host, double[] registry) { this.attached = attached; this.host = host; this.registry = registry; }
    /**
     * Maps (x, y) through a 4x4 column-major matrix. When attached is false, the result is divided
     * by w. Each coordinate then lowers the minimum or raises the maximum in bounds, laid out as
     * minX, maxX, minY, maxY. For example, with attached true, the identity matrix and bounds
     * {0,1,0,1}, the point (2,-1) gives {0,2,-1,1}.
     */
    public void expandBounds(double x, double y) { double[] matrix = (double[])this.host; double scale = 1.0; if (!attached) { double w = x * matrix[3] + y * matrix[7] + matrix[15]; scale = 1.0 / w; } double px = (x * matrix[0] + y * matrix[4] + matrix[12]) * scale; double py = (x * matrix[1] + y * matrix[5] + matrix[13]) * scale; double[] bounds = (double[])this.registry; if (px < bounds[0]) { bounds[0] = px; } else if (px > bounds[1]) { bounds[1] = px; } if (py < bounds[2]) { bounds[2] = py; } else if (py > bounds[3]) { bounds[3] = py; } }
}
