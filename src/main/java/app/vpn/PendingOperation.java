/*
 * Record of one operation awaiting completion: the operation node, the settle function and a
 * mutable dispatched flag. BinderRegistry stores these by operation.bits, and through
 * operation.child each one keeps its record from being released.
 */
package app.vpn;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PendingOperation {
    public boolean dispatched;
    public final NestedBitSet operation;
    public final Function1 settle;

    public PendingOperation(NestedBitSet operation, Function1 settle) {
        Intrinsics.checkNotNullParameter(settle, "settle");
        this.operation = operation;
        this.settle = settle;
        this.dispatched = false;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingOperation)) {
            return false;
        }
        PendingOperation that = (PendingOperation) other;
        // NestedBitSet does not override equals, so this compares operation instances by identity.
        if (!this.operation.equals(that.operation)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.settle, that.settle)) {
            return false;
        }
        if (this.dispatched != that.dispatched) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computed as (operation hash * 31 + settle hash) * 31 + dispatched hash, so flipping
        // dispatched changes the hash.
        return Boolean.hashCode(this.dispatched) + ((this.settle.hashCode() + (this.operation.hashCode() * 31)) * 31);
    }

    public final String toString() {
        boolean dispatched = this.dispatched;
        StringBuilder sb = new StringBuilder("Pending(operation=");
        sb.append(this.operation);
        sb.append(", settle=");
        sb.append(this.settle);
        sb.append(", dispatched=");
        sb.append(dispatched);
        sb.append(")");
        return sb.toString();
    }
}
