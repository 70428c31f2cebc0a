package runtime;

import app.tasks.ScheduledResult;

/** The one lifecycle call RemoteService waits on, and the handle of its timeout. */
public final class PendingCall {
    public final LifecycleRequest request;
    public ScheduledResult timeout;

    public PendingCall(LifecycleRequest request) {
        this.request = request;
    }
}
