package app.vpn;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs an operation with its settle callback. NestedBitSet keeps Object equality, so equals
 * matches operations by identity. dispatched is mutable and part of hashCode, so changing it while
 * the object sits in a hash set breaks lookup.
 */
public final class PendingOperation {
    public boolean dispatched;
    public final NestedBitSet operation;
    public final Function1 settle;

    public PendingOperation(NestedBitSet nestedBitSet, Function1 function1) {
        // settle must not be null. operation is not checked here, but equals and hashCode
        // dereference it.
        Intrinsics.checkNotNullParameter(function1, "settle");
        this.operation = nestedBitSet;
        this.settle = function1;
        this.dispatched = false;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingOperation)) {
            return false;
        }
        PendingOperation pendingOperation = (PendingOperation) obj;
        if (!this.operation.equals(pendingOperation.operation)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.settle, pendingOperation.settle)) {
            return false;
        }
        if (this.dispatched != pendingOperation.dispatched) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.dispatched) + ((this.settle.hashCode() + (this.operation.hashCode() * 31)) * 31);
    }

    public final String toString() {
        boolean z = this.dispatched;
        StringBuilder sb = new StringBuilder("Pending(operation=");
        sb.append(this.operation);
        sb.append(", settle=");
        sb.append(this.settle);
        sb.append(", dispatched=");
        sb.append(z);
        sb.append(")");
        return sb.toString();
    }
}
