package app.aidl;

/** One commit attempt checked by TransactionTracker: live while isActive, valid for one version. */
public final class BinderCallback {
    public volatile boolean isActive = true;
    public final long version;

    public BinderCallback(long version) {
        this.version = version;
    }
}
