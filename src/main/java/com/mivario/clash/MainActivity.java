package com.mivario.clash;

import app.bridge.ServiceHost;
import app.bridge.ServicePlugin;
import app.bridge.TilePlugin;
import app.entry.EntryValue;
import app.provider.ClipboardNetworkHolder;
import app.vpn.EntryHolder;
import app.vpn.OwnedEntry;
import app.vpn.ServiceRuntime;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import kotlin.coroutines.CoroutineContext;

import android.net.ConnectivityManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlinx.coroutines.SupervisorKt;

import plugin.jsengine.FlutterJsPlugin;

public final class MainActivity extends FlutterActivity implements CoroutineScope {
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
        new MethodChannel(flutterEngine.getDartExecutor(), "dev.fluttercommunity.plus/connectivity")
                .setMethodCallHandler(new ClipboardNetworkHolder(new ClipboardNetworkHolder(getSystemService(ConnectivityManager.class), 16), 17));
        // The runtime reaches the engine through this entry; onDestroy clears it again.
        EntryHolder entryHolder = ServiceRuntime.entryHolder;
        synchronized (entryHolder) {
            entryHolder.entry = new OwnedEntry(this, new EntryValue(flutterEngine));
        }
    }

    @Override
    public void onDestroy() {
        // Reading the instance makes sure the runtime is initialised.
        ServiceRuntime runtime = ServiceRuntime.instance;
        EntryHolder entryHolder = ServiceRuntime.entryHolder;
        // The entry is cleared only when this activity owns it, and under the holder's lock, so an
        // entry set by a newer activity survives.
        synchronized (entryHolder) {
            OwnedEntry entry = entryHolder.entry;
            if ((entry != null ? entry.owner : null) == this) {
                entryHolder.entry = null;
            }
        }
        super.onDestroy();
    }
}
