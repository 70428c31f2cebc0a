/*
 * Hosts the Flutter UI and wires it to the native side. configureFlutterEngine registers the app's
 * plugins and a connectivity channel handler. It then publishes the engine to
 * ServiceRuntime.entryHolder with this activity as owner, and finally publishes the launcher
 * toggle shortcut. onDestroy withdraws that entry only while this activity still owns it, and both
 * writes happen under the holder's monitor.
 */
package com.mivario.clash;

import app.bridge.ServiceHost;
import app.bridge.ServicePlugin;
import app.bridge.TilePlugin;
import app.entry.EntryValue;
import app.provider.ValueHolder;
import app.util.AppUtils;
import app.vpn.EntryHolder;
import app.vpn.OwnedEntry;
import app.vpn.ServiceRuntime;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.CoroutineContext;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlinx.coroutines.SupervisorKt;

import plugin.jsengine.FlutterJsPlugin;

import service.diagnostics.ComponentNames;
import service.diagnostics.ServiceAction;

import java.security.SecureRandom;
import java.util.Collections;

public final class MainActivity extends FlutterActivity implements CoroutineScope {
    /**
     * A supervisor job on the default dispatcher, so one failing child coroutine does not cancel
     * its siblings; getCoroutineContext exposes this context so the activity itself acts as the
     * scope.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The app's own plugins and the library handlers compiled into it; none comes through a
        // generated registrant.
        flutterEngine.getPlugins().add(new ServicePlugin());
        flutterEngine.getPlugins().add(new TilePlugin());
        flutterEngine.getPlugins().add(new ServiceHost());
        flutterEngine.getPlugins().add(new FlutterJsPlugin());
        // The handler answers on the connectivity plugin's channel name, so Dart code that uses
        // that plugin reaches it.
        new MethodChannel(flutterEngine.getDartExecutor(), "dev.fluttercommunity.plus/connectivity")
                .setMethodCallHandler(new ValueHolder(new ValueHolder(getSystemService(ConnectivityManager.class), 16), 17));
        // The runtime reaches the engine through this entry; onDestroy clears it again.
        EntryHolder entryHolder = ServiceRuntime.entryHolder;
        // Locking the shared holder keeps this write ordered with the ownership check in
        // onDestroy.
        synchronized (entryHolder) {
            entryHolder.entry = new OwnedEntry(this, new EntryValue(flutterEngine));
        }
        publishLauncherShortcut();
    }

    /** The launcher shortcut carries a token made once; ShortcutActivity toggles only with the stored one. */
    private void publishLauncherShortcut() {
        SharedPreferences security = getSharedPreferences("xxyun_shortcut_security", 0);
        String token = security.getString("launcher_token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // 32 random bytes encode to a 43-character URL-safe string with no padding or line
            // breaks; it is stored once and reused on every later launch.
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            security.edit().putString("launcher_token", token).apply();
        }
        // ShortcutManager exists only from API 25, so older devices get no shortcut, although the
        // token is still created and stored.
        if (Build.VERSION.SDK_INT >= 25) {
            Intent toggle = new Intent(AppUtils.getActionName(ServiceAction.TOGGLE))
                    .setComponent(ComponentNames.shortcutActivity).putExtra("xxyun.shortcut.TOKEN", token);
            // setDynamicShortcuts replaces any earlier dynamic shortcuts with this single "toggle"
            // entry, so repeated engine setups do not add duplicates.
            getSystemService(ShortcutManager.class).setDynamicShortcuts(Collections.singletonList(
                    new ShortcutInfo.Builder(this, "toggle").setShortLabel(getString(R.string.shortcut_toggle))
                            .setIntent(toggle).build()));
        }
    }

    @Override
    public void onDestroy() {
        EntryHolder entryHolder = ServiceRuntime.entryHolder;
        synchronized (entryHolder) {
            OwnedEntry entry = entryHolder.entry;
            // Comparing the owner leaves a newer activity's entry in place when an older instance
            // is destroyed after it.
            if ((entry != null ? entry.owner : null) == this) {
                entryHolder.entry = null;
            }
        }
        super.onDestroy();
    }
}
