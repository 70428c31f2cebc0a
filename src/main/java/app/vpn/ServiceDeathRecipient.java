package app.vpn;

import android.os.IBinder;

import java.util.ArrayList;

import app.util.ServiceCallsKt;
import kotlin.ResultKt;

/**
 * Handles death of a bound service binder: it fails the record's pending operations, releases the
 * record and commits the disconnect.
 */
public final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    public final BinderRecord connection;

    public ServiceDeathRecipient(BinderRecord connection) {
        this.connection = connection;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        BinderRecord record = this.connection;
        BinderRegistry registry = VpnServiceController.binderRegistry;
        ArrayList list;
        synchronized (registry) {
            // Ignores a replaced or already dead record, so the cleanup runs at most once per
            // record.
            if (registry.recordsByBinder.get(record.binder) != record || record.dead) {
                return;
            }
            record.dead = true;
            // Operations are collected and removed under the lock but settled after it, so no
            // callback runs while the registry is held.
            Iterable values = registry.pendingOps.values();
            list = new ArrayList();
            for (Object obj : values) {
                if (((PendingOperation) obj).operation.child == record) {
                    list.add(obj);
                }
            }
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object obj2 = list.get(i);
                i++;
                PendingOperation pending = (PendingOperation) obj2;
                registry.pendingOps.remove(Long.valueOf(pending.operation.bits));
            }
        }
        int size3 = list.size();
        int i3 = 0;
        while (i3 < size3) {
            Object obj3 = list.get(i3);
            i3++;
            PendingOperation pending2 = (PendingOperation) obj3;
            // Operations already dispatched fail with ProcessDiedException; operations not yet
            // sent fail with ServiceActionException.
            pending2.settle.invoke(ServiceCallsKt.boxResult(ResultKt.createFailure(pending2.dispatched ? new ProcessDiedException("Android service action process died") : new ServiceActionException())));
        }
        BinderRecord released;
        synchronized (registry) {
            released = registry.releaseRecord(record);
        }
        // The host unlinks the record only when releaseRecord returns it.
        if (released != null) {
            registry.host.onRecordReleased(released);
        }
        CommitCallback commitCallback = new CommitCallback(record, 1);
        BackgroundThreadFactory job = new BackgroundThreadFactory("Service binder died", commitCallback);
        VpnServiceController.binderRegistry.commitIfCurrent(record, true, new ServiceInitAction(1));
        ServiceRuntime serviceRuntime = ServiceRuntime.instance;
        ServiceRuntime.scheduleCallback("Service binder died", true, commitCallback, new StopAction(job, 0));
    }
}
