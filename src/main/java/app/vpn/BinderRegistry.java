package app.vpn;

import android.os.IBinder;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps one BinderRecord per binder, matched by identity, tracks which record is current, and
 * holds pending operations keyed by their bits. A record stays registered while it is current or
 * any pending operation refers to it.
 */
public final class BinderRegistry {
    public BinderRecord current;
    public final IdentityHashMap recordsByBinder = new IdentityHashMap();
    public final ServiceOperation host;
    public final LinkedHashMap pendingOps = new LinkedHashMap();
    public long lastKey;
    public long nextKey;

    public BinderRegistry(ServiceOperation host) {
        this.host = host;
    }

    /**
     * Runs commit under the lock only if record is still current and, unless z is set, not dead. A
     * null record with a null current also runs it.
     */
    public final synchronized boolean commitIfCurrent(BinderRecord binderRecord, boolean z, kotlin.jvm.functions.Function0 function0) {
        Intrinsics.checkNotNullParameter(function0, "commit");
        if (this.current != binderRecord) {
            return false;
        }
        if (z || binderRecord == null || !binderRecord.dead) {
            function0.invoke();
            return true;
        }
        return false;
    }

    /**
     * Returns the record for the binder, creating one if needed, and makes it current. The
     * previous record is released if nothing else refers to it.
     */
    public final BinderRecord obtainRecord(IBinder iBinder) {
        BinderRecord binderRecord;
        BinderRecord binderRecord2;
        BinderRecord binderRecordReleaseRecord;
        synchronized (this) {
            IdentityHashMap identityHashMap = this.recordsByBinder;
            binderRecord2 = (BinderRecord) identityHashMap.get(iBinder);
            if (binderRecord2 == null) {
                this.nextKey++;
                binderRecord2 = new BinderRecord(iBinder);
                identityHashMap.put(iBinder, binderRecord2);
            }
            binderRecord = this.current;
            this.current = binderRecord2;
            // Obtaining the current binder again releases nothing.
            binderRecordReleaseRecord = (binderRecord == null || binderRecord == binderRecord2) ? null : releaseRecord(binderRecord);
        }
        // host is notified after leaving the monitor, so its code never runs while this registry
        // is locked.
        if (binderRecordReleaseRecord != null) {
            this.host.onRecordReleased(binderRecordReleaseRecord);
        }
        return binderRecord2;
    }

    public final BinderRecord obtain(IBinder iBinder) {
        return obtainRecord(iBinder);
    }

    /**
     * Only the exact instance stored under its bits counts. Another operation with equal bits does
     * not.
     */
    public final synchronized boolean isPending(NestedBitSet nestedBitSet) {
        PendingOperation pendingOperation;
        pendingOperation = (PendingOperation) this.pendingOps.get(Long.valueOf(nestedBitSet.bits));
        return (pendingOperation != null ? pendingOperation.operation : null) == nestedBitSet;
    }

    /**
     * Removes and returns the operation only if it is the one stored under its bits, then tries to
     * release the BinderRecord in its child. Returns null otherwise.
     */
    public final PendingOperation takePending(NestedBitSet nestedBitSet) {
        PendingOperation pendingOperation;
        BinderRecord binderRecordReleaseRecord;
        synchronized (this) {
            pendingOperation = (PendingOperation) this.pendingOps.get(Long.valueOf(nestedBitSet.bits));
            if (pendingOperation == null || pendingOperation.operation != nestedBitSet) {
                pendingOperation = null;
            }
            if (pendingOperation != null) {
                // Removed before releaseRecord runs, so this operation's own reference does not
                // keep its record alive.
                this.pendingOps.remove(Long.valueOf(nestedBitSet.bits));
                binderRecordReleaseRecord = releaseRecord((BinderRecord) nestedBitSet.child);
            } else {
                binderRecordReleaseRecord = null;
            }
        }
        if (binderRecordReleaseRecord != null) {
            this.host.onRecordReleased(binderRecordReleaseRecord);
        }
        return pendingOperation;
    }

    /**
     * Callers must hold the lock. Returns the record, after unmapping it, only when it is not
     * current, no pending operation refers to it, and it is still the one mapped to its binder.
     * Otherwise returns null.
     */
    public final BinderRecord releaseRecord(BinderRecord binderRecord) {
        boolean z = false;
        if (this.current == binderRecord) {
            return null;
        }
        Collection collection = this.pendingOps.values();
        if (collection != null) {
            if (!collection.isEmpty()) {
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    if (((BinderRecord) ((PendingOperation) it.next()).operation.child) == binderRecord) {
                        z = true;
                        break;
                    }
                }
            }
            if (!z) {
                IdentityHashMap identityHashMap = this.recordsByBinder;
                IBinder iBinder = binderRecord.binder;
                // A record whose binder now maps to another record is left alone.
                if (identityHashMap.get(iBinder) != binderRecord) {
                    return null;
                }
                identityHashMap.remove(binderRecord.binder);
                return binderRecord;
            }
        }
        return null;
    }
}
