package app.event;

import app.diagnostic.DiagnosticEvent;

import service.diagnostics.ServiceLifecycleEvent;

/**
 * Keeps the newest service lifecycle event. An event is newer when its instance was activated
 * later, or when it destroys the instance whose creation is current; duplicates and stale events
 * are refused.
 */
public final class EventHub {
    public final Object lock = new Object();
    /**
     * Guarded by lock.
     */
    public DiagnosticEvent current;

    // Returns the event when it becomes current, or null when it is dropped.
    public DiagnosticEvent accept(DiagnosticEvent event) {
        synchronized (lock) {
            DiagnosticEvent last = current;
            boolean newer = last == null
                    || event.identity.activationOrder > last.identity.activationOrder
                    || (event.identity.equals(last.identity)
                        && last.type == ServiceLifecycleEvent.SERVICE_CREATED
                        && event.type == ServiceLifecycleEvent.SERVICE_DESTROYED);
            if (!newer) {
                return null;
            }
            current = event;
            return event;
        }
    }
}
