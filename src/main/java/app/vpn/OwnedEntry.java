/*
 * Immutable pair of a non-null owner and an optional value, with equality, hashing and text form
 * based on both. A null value equals another null value and hashes as 0.
 */
package app.vpn;

import com.mivario.clash.MainActivity;

import app.entry.EntryValue;
import kotlin.jvm.internal.Intrinsics;

public final class OwnedEntry {
    public final Object owner;
    public final Object value;

    public OwnedEntry(MainActivity owner, EntryValue value) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.owner = owner;
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OwnedEntry)) {
            return false;
        }
        OwnedEntry that = (OwnedEntry) other;
        if (!Intrinsics.areEqual(this.owner, that.owner)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, that.value)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Example: owner hash 2 and value hash 5 give 2*31+5 = 67.
        int hash = this.owner.hashCode() * 31;
        Object entryValue = this.value;
        return hash + (entryValue == null ? 0 : entryValue.hashCode());
    }

    public final String toString() {
        return "Entry(owner=" + this.owner + ", value=" + this.value + ")";
    }
}
