/*
 * Tracks which binder record is current and which pending operations still hold a record, and
 * releases records once nothing refers to them. obtainRecord makes a binder's record current, and
 * takePending removes a finished operation. Both hand any record that became unreferenced to the
 * host's onRecordReleased after leaving the lock. Records are found by binder identity; pending
 * operations are found by the operation's bits as a Long key and match only the same operation
 * instance.
 */
package app.vpn;

import android.os.IBinder;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class BinderRegistry {
    public BinderRecord current;
    /**
     * Keyed by IBinder reference, so two distinct binder objects never share a record even if they
     * compare equal.
     */
    public final IdentityHashMap recordsByBinder = new IdentityHashMap();
    public final ServiceOperation host;
    /**
     * Maps operation bits, as a Long, to a PendingOperation; a record stays in recordsByBinder
     * while any entry here points at it through operation.child.
     */
    public final LinkedHashMap pendingOps = new LinkedHashMap();
    public long lastKey;
    public long nextKey;

    public BinderRegistry(ServiceOperation host) {
        this.host = host;
    }

    /**
     * Runs commit under the lock only if record is still current and, unless evenIfDead is set,
     * not dead. A null record with a null current also runs it.
     */
    public final synchronized boolean commitIfCurrent(BinderRecord record, boolean evenIfDead, kotlin.jvm.functions.Function0 commit) {
        Intrinsics.checkNotNullParameter(commit, "commit");
        if (this.current != record) {
            return false;
        }
        if (evenIfDead || record == null || !record.dead) {
            commit.invoke();
            return true;
        }
        return false;
    }

    public final BinderRecord obtainRecord(IBinder binder) {
        BinderRecord previous;
        BinderRecord record;
        BinderRecord released;
        synchronized (this) {
            IdentityHashMap records = this.recordsByBinder;
            record = (BinderRecord) records.get(binder);
            if (record == null) {
                this.nextKey++;
                record = new BinderRecord(binder);
                records.put(binder, record);
            }
            previous = this.current;
            this.current = record;
            // Moving current away from the previous record may free it; obtaining the same binder
            // again frees nothing.
            released = (previous == null || previous == record) ? null : releaseRecord(previous);
        }
        // The host is called only after the lock is dropped, so its code never runs while the
        // registry is locked.
        if (released != null) {
            this.host.onRecordReleased(released);
        }
        return record;
    }

    public final BinderRecord obtain(IBinder binder) {
        return obtainRecord(binder);
    }

    public final synchronized boolean isPending(NestedBitSet operation) {
        PendingOperation pending;
        pending = (PendingOperation) this.pendingOps.get(Long.valueOf(operation.bits));
        return (pending != null ? pending.operation : null) == operation;
    }

    public final PendingOperation takePending(NestedBitSet operation) {
        PendingOperation pending;
        BinderRecord released;
        synchronized (this) {
            pending = (PendingOperation) this.pendingOps.get(Long.valueOf(operation.bits));
            // An entry under the same key but for a different operation instance is left in place,
            // and null is returned.
            if (pending == null || pending.operation != operation) {
                pending = null;
            }
            if (pending != null) {
                this.pendingOps.remove(Long.valueOf(operation.bits));
                released = releaseRecord((BinderRecord) operation.child);
            } else {
                released = null;
            }
        }
        if (released != null) {
            this.host.onRecordReleased(released);
        }
        return pending;
    }

    /**
     * Returns the record if it was dropped from recordsByBinder, else null. The current record,
     * one still named by a pending operation, and one no longer mapped to its binder are all kept.
     * Callers must hold this object's lock, as both callers here do.
     */
    public final BinderRecord releaseRecord(BinderRecord record) {
        boolean referenced = false;
        if (this.current == record) {
            return null;
        }
        Collection pending = this.pendingOps.values();
        if (pending != null) {
            if (!pending.isEmpty()) {
                Iterator it = pending.iterator();
                while (it.hasNext()) {
                    if (((BinderRecord) ((PendingOperation) it.next()).operation.child) == record) {
                        referenced = true;
                        break;
                    }
                }
            }
            if (!referenced) {
                IdentityHashMap records = this.recordsByBinder;
                IBinder binder = record.binder;
                if (records.get(binder) != record) {
                    return null;
                }
                records.remove(record.binder);
                return record;
            }
        }
        return null;
    }
}
