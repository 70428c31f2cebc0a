package engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.bridge.StopTunAction;

import com.mivario.clash.core.Core;
import com.mivario.clash.core.TunInterface;
import com.mivario.clash.service.VpnService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The core's side of one VpnService instance: it owns the TUN descriptor the core runs on and
 * answers the core's callbacks (socket protection, connection owner lookup).
 */
public final class EngineHolder implements TunInterface {
    public final VpnService service;
    public boolean started;
    public ParcelFileDescriptor tun;
    private ConnectivityManager connectivity;
    private PackageManager packages;

    public EngineHolder(VpnService service) {
        this.service = service;
    }

    public void initialize() {
        connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        packages = service.getPackageManager();
    }

    /** Runs the core on an established TUN (after stopping a previous one); the descriptor is kept until shutdown. */
    public synchronized void run(ParcelFileDescriptor descriptor, String options) {
        shutdown();
        tun = descriptor;
        Core.INSTANCE.startTun(descriptor.getFd(), this, options);
    }

    /** Stops the core and closes the TUN, if one runs. */
    public synchronized void shutdown() {
        if (tun == null) {
            return;
        }
        new StopTunAction(0, Core.INSTANCE, Core.class, "stopTun", "stopTun()V", 0, 0, 3).invoke();
        try {
            tun.close();
        } catch (IOException ignored) {
        }
        tun = null;
    }

    @Override
    public void protect(int fd) {
        service.protect(fd);
    }

    /** Package owning a connection ("host:port" endpoints); "" when unknown. */
    @Override
    public String resolverProcess(int protocol, String source, String target, int uid) {
        int owner = uid;
        if (owner <= 0 && Build.VERSION.SDK_INT >= 29 && connectivity != null) {
            try {
                owner = connectivity.getConnectionOwnerUid(protocol, endpoint(source), endpoint(target));
            } catch (Exception e) {
                return "";
            }
        }
        if (owner <= 0 || packages == null) {
            return "";
        }
        String name = packages.getNameForUid(owner);
        return name != null ? name : "";
    }

    private static InetSocketAddress endpoint(String address) throws IOException {
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon).replace("[", "").replace("]", "");
        return new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(address.substring(colon + 1)));
    }
}
