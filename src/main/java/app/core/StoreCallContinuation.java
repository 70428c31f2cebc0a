package app.core;

/**
 * Continuation for ServiceRepository.awaitStore. On re-entry the second argument is null, and the
 * call's state lives in config, store and deferred.
 */
public final class StoreCallContinuation extends E2.c_2 {
    public Object config;
    public ServiceRepository store;
    public R2.n_2 deferred;
    public final ServiceRepository owner;
    public Object result;
    public int stateFlags;

    public StoreCallContinuation(ServiceRepository owner, E2.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object l(Object chunk) {
        this.result = chunk;
        this.stateFlags |= 0x80000000;
        return ServiceRepository.awaitStore(this.owner, null, this);
    }
}
