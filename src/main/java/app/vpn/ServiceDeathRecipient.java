/*
 * Handles the death of the binder behind one BinderRecord. While holding the registry lock, it
 * marks the record dead and takes every pending operation whose child is that record out of
 * pendingOps. After the lock is released it fails each of those operations, releases the record
 * and notifies the host, commits a log entry, and schedules the release of the service slot.
 */
package app.vpn;

import android.os.IBinder;

import java.util.ArrayList;

import app.util.ServiceCallsKt;
import kotlin.ResultKt;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    public final BinderRecord connection;

    public ServiceDeathRecipient(BinderRecord connection) {
        this.connection = connection;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        BinderRecord record = this.connection;
        BinderRegistry registry = VpnServiceController.binderRegistry;
        ArrayList affected;
        synchronized (registry) {
            // A record that is no longer the one registered for its binder, or that is already
            // marked dead, is ignored, so a stale or repeated death notice does nothing.
            if (registry.recordsByBinder.get(record.binder) != record || record.dead) {
                return;
            }
            record.dead = true;
            Iterable values = registry.pendingOps.values();
            affected = new ArrayList();
            // Matches are collected into a list first and removed afterwards, so pendingOps is not
            // modified while its values view is being iterated.
            for (Object value : values) {
                if (((PendingOperation) value).operation.child == record) {
                    affected.add(value);
                }
            }
            int size = affected.size();
            int i = 0;
            while (i < size) {
                Object item = affected.get(i);
                i++;
                PendingOperation pending = (PendingOperation) item;
                // pendingOps is keyed by the operation's bits, so removal uses that key.
                registry.pendingOps.remove(Long.valueOf(pending.operation.bits));
            }
        }
        // The settle callbacks run only after the synchronized block has ended, so the registry
        // lock is not held while they run.
        int count = affected.size();
        int j = 0;
        while (j < count) {
            Object item = affected.get(j);
            j++;
            PendingOperation failed = (PendingOperation) item;
            // An operation already dispatched fails with ProcessDiedException; one not yet
            // dispatched fails with ServiceActionException.
            failed.settle.invoke(ServiceCallsKt.boxResult(ResultKt.createFailure(failed.dispatched ? new ProcessDiedException("Android service action process died") : new ServiceActionException())));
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
        DisconnectJob job = new DisconnectJob("Service binder died", commitCallback);
        // Logs the death through ServiceInitAction kind 1, but only while the record is still
        // current, passing true as commitIfCurrent's flag.
        VpnServiceController.binderRegistry.commitIfCurrent(record, true, new ServiceInitAction(1));
        ServiceRuntime.scheduleCallback("Service binder died", true, commitCallback, new StopAction(job, 0));
    }
}
