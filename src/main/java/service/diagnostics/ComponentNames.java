/*
 * Builds fixed component names for activities in the current package, reading the package from
 * AppHolder when this class initializes, so AppHolder.application must already be set. target is
 * an alias for tempActivity.
 */
package service.diagnostics;

import android.content.ComponentName;

public abstract class ComponentNames {
    public static final ComponentName mainActivity =
        new ComponentName(AppHolder.currentPackageName(), "com.mivario.clash.MainActivity");

    public static final ComponentName tempActivity =
        new ComponentName(AppHolder.currentPackageName(), "com.mivario.clash.TempActivity");

    public static final ComponentName target = tempActivity;

    public static final ComponentName shortcutActivity =
        new ComponentName(AppHolder.currentPackageName(), "com.mivario.clash.ShortcutActivity");

    static {
        new ComponentName(AppHolder.currentPackageName(), "com.mivario.clash.BroadcastReceiver");
    }
}
