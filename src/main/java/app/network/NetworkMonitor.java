package app.network;

import android.content.Context;

/**
 * Context holder from which the connectivity service is looked up (DispatchSupplier's default
 * kind).
 */
public final class NetworkMonitor {
    public final Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }
}
