/*
 * Puts several no-argument actions behind one Function0, chosen by kind. Kind 0 builds the
 * VpnServiceHandle for RemoteService with a disconnect handler; kind 1 logs a binder death; kind 2
 * returns true; kind 3 returns a monotonic clock reading in milliseconds; kind 4 resets
 * TimeoutState; kind 5 creates a WorkerPool; any other kind creates a TaskQueue.
 */
package app.vpn;

import com.mivario.clash.service.RemoteService;

import V0.TimeoutState;
import app.runtime.TaskQueue;
import app.util.AppUtils;
import app.worker.WorkerPool;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import service.diagnostics.VpnServiceHandle;

public final class ServiceInitAction implements Function0 {
    public final int kind;

    public ServiceInitAction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        if (kind == 0) {
            // The disconnect handler is a reference to
            // VpnServiceController.handleServiceDisconnected(String) on INSTANCE.
            return new VpnServiceHandle(AppUtils.createIntentFor(Reflection.getOrCreateKotlinClass(RemoteService.class)), new DisconnectCallbackReference(1, VpnServiceController.INSTANCE, VpnServiceController.class, "handleServiceDisconnected", "handleServiceDisconnected(Ljava/lang/String;)V", 0, 0, 0), new ServiceOperation(1));
        }
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    if (kind == 4) {
                        // The request and the time are cleared together, so both read as unset
                        // afterwards.
                        TimeoutState.lastRequest = null;
                        TimeoutState.lastTime = 0L;
                        return Unit.INSTANCE;
                    }
                    if (kind != 5) {
                        return new TaskQueue();
                    }
                    return new WorkerPool(1);
                }
                // Dividing nanoTime by 1,000,000 gives milliseconds (5,000,000,000 ns becomes
                // 5000). The value is useful for measuring intervals, not as wall-clock time.
                return Long.valueOf(System.nanoTime() / 1000000);
            }
            ServiceRuntime serviceRuntime = ServiceRuntime.instance;
            return Boolean.TRUE;
        }
        VpnServiceController.requestTracker.log("Service binder died");
        return Unit.INSTANCE;
    }
}
