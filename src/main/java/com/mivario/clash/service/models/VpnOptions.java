/*
 * Parcelable holding the TUN options. writeToParcel and createFromParcel handle the fields in one
 * fixed order, and any field added must go to the same place in both methods. Booleans travel as
 * ints, and the four lists travel as string lists.
 */
package com.mivario.clash.service.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * TUN settings synced from Flutter (SharedState.vpnOptions) and sent to :remote with V0.IRemoteService.start.
 * enable selects the VPN service; without it the core runs in CommonService with no TUN.
 */
public final class VpnOptions implements Parcelable {
    public boolean enable;
    public int port;
    public boolean ipv6;
    public boolean allowBypass;
    public boolean systemProxy;
    /**
     * Gson builds the object through the no-arg constructor, so a field missing from the JSON
     * keeps the initial value set here.
     */
    public int mtu = 9000;
    public String stack = "";
    /**
     * Addresses are written as address/prefix. TunStartRequest splits each one at its first slash,
     * so the slash is required.
     */
    public String ipv4Address = "172.19.0.1/30";
    public String ipv6Address = "fdfe:dcba:9876::1/126";
    public String dnsServerAddress = "172.19.0.2";
    /**
     * The lists start out non-null because createFromParcel reads into the existing list instances
     * instead of assigning new ones.
     */
    public List<String> routeAddress = new ArrayList<>();
    public List<String> bypassDomain = new ArrayList<>();
    public List<String> allowedPackages = new ArrayList<>();
    public List<String> disallowedPackages = new ArrayList<>();

    public VpnOptions() {
    }

    public boolean getEnable() {
        return enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as 0 or 1, and the creator reads any non-zero int as true.
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(port);
        dest.writeInt(ipv6 ? 1 : 0);
        dest.writeInt(allowBypass ? 1 : 0);
        dest.writeInt(systemProxy ? 1 : 0);
        dest.writeInt(mtu);
        // The strings are written in this order: stack, ipv4Address, ipv6Address,
        // dnsServerAddress. The creator reads them back in that same order.
        dest.writeString(stack);
        dest.writeString(ipv4Address);
        dest.writeString(ipv6Address);
        dest.writeString(dnsServerAddress);
        dest.writeStringList(routeAddress);
        dest.writeStringList(bypassDomain);
        dest.writeStringList(allowedPackages);
        dest.writeStringList(disallowedPackages);
    }

    public static final Creator<VpnOptions> CREATOR = new Creator<VpnOptions>() {
        @Override
        public VpnOptions createFromParcel(Parcel in) {
            VpnOptions options = new VpnOptions();
            options.enable = in.readInt() != 0;
            options.port = in.readInt();
            options.ipv6 = in.readInt() != 0;
            options.allowBypass = in.readInt() != 0;
            options.systemProxy = in.readInt() != 0;
            options.mtu = in.readInt();
            options.stack = in.readString();
            options.ipv4Address = in.readString();
            options.ipv6Address = in.readString();
            options.dnsServerAddress = in.readString();
            // readStringList replaces the contents of the list the constructor created with the
            // elements that were written.
            in.readStringList(options.routeAddress);
            in.readStringList(options.bypassDomain);
            in.readStringList(options.allowedPackages);
            in.readStringList(options.disallowedPackages);
            return options;
        }

        @Override
        public VpnOptions[] newArray(int size) {
            return new VpnOptions[size];
        }
    };
}
