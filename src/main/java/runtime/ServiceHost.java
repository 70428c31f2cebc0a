package runtime;

import service.diagnostics.ServiceInstanceIdentity;

/** A service of the :remote process that runs the core (VpnService, CommonService). */
public interface ServiceHost {
    /** Starts the core; false when it could not start (the service then stops itself). */
    boolean start();

    /** Asks the service to stop the core and itself. */
    void stop();

    /** True when the service was started for that instance identity. */
    boolean hasIdentity(ServiceInstanceIdentity identity);
}
