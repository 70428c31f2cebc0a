package app.vpn;

import app.bridge.ServicePlugin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 hands the job's message to the listening plugin, which posts it to Flutter and checks the
 * job's dispatcher again on the main thread.
 */
public final class ServiceCallbackTask implements Function0 {
    public final Object listener;
    public final DisconnectJob job;

    public ServiceCallbackTask(Object listener, DisconnectJob job, int kind) {
        this.listener = listener;
        this.job = job;
    }

    @Override
    public final Object invoke() {
        ((ServicePlugin) this.listener).postToFlutter(this.job.label, this.job.dispatcher);
        return Unit.INSTANCE;
    }
}
