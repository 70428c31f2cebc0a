package app.bridge;

import java.util.LinkedHashSet;

import w2.K_2;

public final class ServiceBridge {
   public boolean attached; public final Object host; public final Object registry;
    public ServiceBridge(C2.b_2 host) { this.host = host; this.registry = new LinkedHashSet(); }
    /**
     * Only valid for an instance built with the g0.e constructor, since registry is cast to
     * g0.d_2. Throws unless the lifecycle is still INITIALIZED and the registry was not yet
     * attached.
     */
    public void attach() { Object owner = this.host; androidx.lifecycle.s_2 lifecycle = ((androidx.lifecycle.q_2)owner).b(); if (lifecycle.c != androidx.lifecycle.k_2.INITIALIZED) throw new IllegalStateException("Restarter must be created only during owner's initialization stage"); lifecycle.a(new g0.a_2(owner, 0)); g0.d_2 registry = (g0.d_2)this.registry; if (registry.a) throw new IllegalStateException("SavedStateRegistry was already attached."); lifecycle.a(new g0.b_2(registry)); registry.a = true; attached = true; }
    /**
     * The registry is snapshotted and cleared under the lock, and each request is failed outside
     * it, so callbacks never run while the monitor is held.
     */
    public void detach() { final Iterable requests; synchronized (this) { if (attached) { return; } attached = true; requests = A2.j_2.u0(((LinkedHashSet)this.registry)); ((LinkedHashSet)this.registry).clear(); } for (final BridgeRequest request: (Iterable<BridgeRequest>) requests) { settle(request, new Failure("SERVICE_BRIDGE_DETACHED", "Android service bridge is detached")); } }
    /**
     * Every completer callback runs even if an earlier one throws. Each error is reported, and the
     * pending result receives the outcome last.
     */
    public void settle(BridgeRequest request, final BridgeResult outcome) { final Iterable callbacks; synchronized (this) { callbacks = A2.j_2.u0(request.completer); request.completer.clear(); } for (final K2.a_2 callback: (Iterable<K2.a_2>) callbacks) { Object result; try { result = callback.b(); } catch (Throwable createFailure) { result = K_2.a(createFailure); } final Throwable callbackError = z2.d_2.a(result); if (callbackError != null) { reportError(request.method, callbackError); } } try { request.pending.i(outcome); } catch (Throwable callbackError) { reportError(request.method, callbackError); } }
    public void reportError(String method, Throwable th) {
            try {
                ((C2.b_2)this.host).g(method, th);
            }
            catch (Throwable createFailure) {
                K_2.a(createFailure);
            }
        }
    /**
     * Removal from the registry under the lock picks the single winner. Any later call returns
     * false, so a request settles at most once.
     */
    public static final boolean tryComplete(ServiceBridge bridge, BridgeRequest request, BridgeResult outcome) { boolean removed; synchronized (bridge) { removed = ((LinkedHashSet)bridge.registry).remove(request); } if (!removed) { return false; } bridge.settle(request, outcome); return true; }
    public ServiceBridge(g0.e host) { this.host = host; g0.d_2 registry = new g0.d_2(); registry.c = new k.f_2(); this.registry = registry; }
    public ServiceBridge(boolean attached, double[] host, double[] registry) { this.attached = attached; this.host = host; this.registry = registry; }
    /**
     * Maps (x, y) through a 4x4 column-major matrix and widens bounds = [minX, maxX, minY, maxY].
     * When attached is false it divides by w. E.g. identity matrix and point (2, 3) gives px = 2,
     * py = 3.
     */
    public void expandBounds(double x, double y) { double[] matrix = (double[])this.host; double scale = 1.0; if (!attached) { double w = x * matrix[3] + y * matrix[7] + matrix[15]; scale = 1.0 / w; } double px = (x * matrix[0] + y * matrix[4] + matrix[12]) * scale; double py = (x * matrix[1] + y * matrix[5] + matrix[13]) * scale; double[] bounds = (double[])this.registry; if (px < bounds[0]) { bounds[0] = px; } else if (px > bounds[1]) { bounds[1] = px; } if (py < bounds[2]) { bounds[2] = py; } else if (py > bounds[3]) { bounds[3] = py; } }
}
