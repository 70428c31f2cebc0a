package app.aidl;

/**
 * The binding-shutdown role of app.vpn.VpnServiceController, which implements it; StopTunAction's
 * shutdown codes are bound to it.
 */
public interface BindingShutdown {
    /** Closes the binding to RemoteService. */
    static void shutdown() {
        app.vpn.VpnServiceController.shutdown();
    }
}
