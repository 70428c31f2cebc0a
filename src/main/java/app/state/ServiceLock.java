package app.state;

import java.util.LinkedHashSet;

/**
 * Shutdown gate of one ServicePlugin attach: entries holds the Jobs of the tracked calls in flight
 * (init, syncState); once a shutdown has set holder, no new tracked call is started. Guarded by
 * this object's monitor.
 */
public final class ServiceLock {
    public Object holder;
    public final LinkedHashSet entries = new LinkedHashSet();

    public ServiceLock(int kind) {
    }
}
