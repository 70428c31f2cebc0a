package app.vpn;

/**
 * The name most callers give VpnEngine's merged function; report is invoke for a reason string.
 */
public final class ServiceOperation extends VpnEngine {
    public ServiceOperation(int i) {
        super(i);
    }

    public final void report(String reason) {
        invoke(reason);
    }
}
