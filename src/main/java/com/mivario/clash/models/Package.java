package com.mivario.clash.models;

/**
 * One installed app as the package list sends it to Flutter (serialised by Gson).
 */
public final class Package {
    public final String packageName;
    public final String label;
    public final boolean system;
    public final long lastUpdateTime;

    public Package(String packageName, String label, boolean system, long lastUpdateTime) {
        this.packageName = packageName;
        this.label = label;
        this.system = system;
        this.lastUpdateTime = lastUpdateTime;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
