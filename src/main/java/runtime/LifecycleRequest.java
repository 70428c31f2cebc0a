package runtime;

import V0.ITimeCallback;

/** A start or stop call of V0.IRemoteService waiting for the service to act; id labels it in logs. */
public final class LifecycleRequest {
    public final String id;
    public final ITimeCallback callback;
    /** A stop call is answered once the running service goes away; a start call once it started. */
    public final boolean stop;

    public LifecycleRequest(String id, ITimeCallback callback, boolean stop) {
        this.id = id;
        this.callback = callback;
        this.stop = stop;
    }
}
