package runtime;

/** Who binds the VPN service: the system (android.net.VpnService action) or the app. */
public enum ServiceKind {
    SYSTEM,
    APPLICATION
}
