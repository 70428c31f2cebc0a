package app.dispatch;

import app.bridge.ServiceMethodTask;
import app.bridge.ServicePlugin;
import app.vpn.ActiveFlag;

import kotlin.jvm.functions.Function1;

/**
 * Posted to the main looper by ServicePlugin.postToFlutter: hands the "crash" call for the message
 * to the dispatcher, which runs it (or drops it when its connection is no longer current).
 */
public final class FlutterPostTask implements Runnable {
    public final Function1 dispatcher;
    public final ActiveFlag lease;
    public final ServicePlugin plugin;
    public final String message;

    public FlutterPostTask(Function1 dispatcher, ActiveFlag lease, ServicePlugin plugin, String message) {
        this.dispatcher = dispatcher;
        this.lease = lease;
        this.plugin = plugin;
        this.message = message;
    }

    @Override
    public final void run() {
        this.dispatcher.invoke(new ServiceMethodTask(this.lease, this.plugin, this.message));
    }
}
