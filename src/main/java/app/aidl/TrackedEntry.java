package app.aidl;

/** Entry of TransactionTracker: the key it is stored under and the owner that put it. */
public final class TrackedEntry {
    public final Object key;
    public final Object owner;

    public TrackedEntry(Object key, Object owner) {
        this.key = key;
        this.owner = owner;
    }
}
