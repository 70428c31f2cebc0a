package app.core;

/**
 * Continuation for ServiceRepository.startService. The store, index and value fields keep that
 * call's state across suspensions.
 */
public final class StartContinuation extends E2.c_2 {
    public ServiceRepository store;
    public final ServiceRepository owner;
    public int index;
    public Object value;
    public int stateFlags;

    public StartContinuation(ServiceRepository owner, E2.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object l(Object connection) {
        this.value = connection;
        this.stateFlags |= 0x80000000;
        return this.owner.startService(this);
    }
}
