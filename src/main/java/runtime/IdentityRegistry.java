/*
 * Keeps a duplicate-free, insertion-ordered list of identities, guarded by the object's monitor.
 * ServiceAction drains it after destroy to send one SERVICE_DESTROYED per identity.
 */
package runtime;

import java.util.ArrayList;
import java.util.List;

import service.diagnostics.ServiceInstanceIdentity;

/** The instance identities one service was started for, in start order. */
public final class IdentityRegistry {
    private final ArrayList<ServiceInstanceIdentity> identities = new ArrayList<>();

    public synchronized void register(ServiceInstanceIdentity identity) {
        // A null identity is ignored, and one already present by equals is not added again, so
        // drain yields each identity at most once.
        if (identity != null && !identities.contains(identity)) {
            identities.add(identity);
        }
    }

    public synchronized boolean isRegistered(ServiceInstanceIdentity identity) {
        return identities.contains(identity);
    }

    /** Returns and forgets every identity. */
    public synchronized List<ServiceInstanceIdentity> drain() {
        List<ServiceInstanceIdentity> all = new ArrayList<>(identities);
        identities.clear();
        return all;
    }
}
