package com.mivario.clash.models;

/**
 * One installed app as the package list sends it to Flutter (serialised by Gson).
 */
public final class Package {
    public final String packageName;

    public Package(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
