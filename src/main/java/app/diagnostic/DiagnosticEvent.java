package app.diagnostic;

import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;

/**
 * One service lifecycle event received by broadcast: which instance, and whether it was created
 * or destroyed. Two events are equal when identity and type both match.
 */
public final class DiagnosticEvent {
    public final ServiceInstanceIdentity identity;
    public final ServiceLifecycleEvent type;

    public DiagnosticEvent(ServiceInstanceIdentity identity, ServiceLifecycleEvent type) {
        this.identity = identity;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DiagnosticEvent)) {
            return false;
        }
        DiagnosticEvent that = (DiagnosticEvent) other;
        return this.identity.equals(that.identity) && this.type == that.type;
    }

    @Override
    public int hashCode() {
        return this.identity.hashCode() * 31 + this.type.hashCode();
    }

    @Override
    public String toString() {
        return "DiagnosticEvent(identity=" + this.identity + ", type=" + this.type + ")";
    }
}
