package app.aidl;

/** One commit attempt checked by TransactionTracker: live while isActive, valid for one version. */
public final class CommitAttempt {
    public volatile boolean isActive = true;
    public final long version;

    public CommitAttempt(long version) {
        this.version = version;
    }
}
