/*
 * Configures an android.net.VpnService.Builder from VpnOptions in order: session name, MTU,
 * addresses, DNS, routes, per-app filter, bypass, then the metered flag and HTTP proxy on API 29
 * and up. After establish() returns the descriptor, the core starts on it through engineHolder
 * with the options as JSON. The service's underlyingEnabled flag and network are applied next, and
 * the effect controller starts last, so the effects begin only after the core runs. Malformed
 * input and refused consent surface as IllegalArgumentException or IllegalStateException, and a
 * later step does not run once one is thrown.
 */
package operations;

import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.os.Build;

import com.google.gson.Gson;
import java.net.InetAddress;
import java.net.UnknownHostException;
import com.mivario.clash.service.VpnService;
import com.mivario.clash.service.models.VpnOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 6: builds the TUN interface from the options, starts the core on it and the service's
 * effects. Throws when the TUN cannot be established (no VPN consent, bad address).
 */
public final class TunStartRequest implements Function0 {
    public final VpnService service;
    public final VpnOptions options;

    public TunStartRequest(VpnService service, VpnOptions options, int kind) {
        this.service = service;
        this.options = options;
    }

    /**
     * execute runs invoke and drops its Unit result.
     */
    public void execute() {
        invoke();
    }

    @Override
    public Object invoke() {
        android.net.VpnService.Builder builder = service.new Builder();
        // The VPN session is named after the app's label.
        builder.setSession(service.getApplicationInfo().loadLabel(service.getPackageManager()).toString());
        builder.setMtu(options.mtu);
        addAddress(builder, options.ipv4Address);
        // The DNS server must be a literal IP, since ip() turns anything unresolvable into an
        // exception.
        builder.addDnsServer(ip(options.dnsServerAddress));
        if (options.ipv6) {
            addAddress(builder, options.ipv6Address);
        }
        if (options.routeAddress.isEmpty()) {
            builder.addRoute(ip("0.0.0.0"), 0);
            if (options.ipv6) {
                builder.addRoute(ip("::"), 0);
            }
        } else {
            for (String route : options.routeAddress) {
                int slash = route.indexOf('/');
                builder.addRoute(ip(route.substring(0, slash)), Integer.parseInt(route.substring(slash + 1)));
            }
        }
        try {
            // The disallowed list is used only when the allowed list is empty, because Android's
            // builder does not accept both allowed and disallowed apps.
            if (!options.allowedPackages.isEmpty()) {
                for (String name : options.allowedPackages) {
                    builder.addAllowedApplication(name);
                }
            } else {
                for (String name : options.disallowedPackages) {
                    builder.addDisallowedApplication(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package name becomes an IllegalArgumentException, so the start fails
            // before establish.
            throw new IllegalArgumentException("Unknown package: " + e.getMessage(), e);
        }
        if (options.allowBypass) {
            builder.allowBypass();
        }
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setMetered(false);
            // The proxy is set only when systemProxy is on and the port is positive. It points at
            // loopback on options.port and excludes the bypassDomain entries.
            if (options.systemProxy && options.port > 0) {
                builder.setHttpProxy(android.net.ProxyInfo.buildDirectProxy("127.0.0.1", options.port, options.bypassDomain));
            }
        }
        // establish returns null when the app is not prepared for VPN or its consent was revoked.
        ParcelFileDescriptor tun = builder.establish();
        if (tun == null) {
            throw new IllegalStateException("VPN permission not granted");
        }
        // engineHolder.run shuts down any earlier TUN before it starts the core on this
        // descriptor.
        service.engineHolder.run(tun, new Gson().toJson(options));
        // underlyingEnabled is set before the current network is applied, and the effects start
        // only after both steps.
        service.underlyingEnabled = true;
        service.updateUnderlyingNetwork(service.network);
        service.controller.start();
        return Unit.INSTANCE;
    }

    /** A literal address ("10.0.0.1", "fd00::1"); no name lookup takes place. */
    private static InetAddress ip(String literal) {
        try {
            // An UnknownHostException is rethrown as IllegalArgumentException that names the bad
            // string.
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address: " + literal, e);
        }
    }

    private static void addAddress(android.net.VpnService.Builder builder, String address) {
        int slash = address.indexOf('/');
        builder.addAddress(ip(address.substring(0, slash)), Integer.parseInt(address.substring(slash + 1)));
    }
}
