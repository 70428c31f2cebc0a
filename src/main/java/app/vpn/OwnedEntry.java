package app.vpn;

import com.mivario.clash.MainActivity;

import app.entry.EntryValue;
import kotlin.jvm.internal.Intrinsics;

public final class OwnedEntry {
    public final Object owner;
    public final Object value;

    /**
     * Value pair; equals and hashCode both use owner and value.
     */
    public OwnedEntry(MainActivity mainActivity, EntryValue entryValue) {
        // owner must not be null because hashCode dereferences it without a check. value may be
        // null.
        Intrinsics.checkNotNullParameter(mainActivity, "owner");
        this.owner = mainActivity;
        this.value = entryValue;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OwnedEntry)) {
            return false;
        }
        OwnedEntry ownedEntry = (OwnedEntry) obj;
        if (!Intrinsics.areEqual(this.owner, ownedEntry.owner)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, ownedEntry.value)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int iHashCode = this.owner.hashCode() * 31;
        Object entryValue = this.value;
        // A null value adds 0, so an entry with a null value hashes to 31 * owner.hashCode().
        return iHashCode + (entryValue == null ? 0 : entryValue.hashCode());
    }

    public final String toString() {
        return "Entry(owner=" + this.owner + ", value=" + this.value + ")";
    }
}
