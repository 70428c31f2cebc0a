package app.aidl;

/** Entry of TransactionTracker: the key it is stored under and the owner that put it. */
public final class VersionedEntry {
    public final Object key;
    public final Object owner;

    public VersionedEntry(Object key, Object owner) {
        this.key = key;
        this.owner = owner;
    }
}
