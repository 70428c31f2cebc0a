package app.core;

/**
 * Continuation for ServiceRepository.awaitService. The store, mutex and lock fields keep that
 * call's state across suspensions.
 */
public final class ServiceCallContinuation extends E2.c_2 {
    public ServiceRepository store;
    public Z2.d_2 mutex;
    public final ServiceRepository owner;
    public Object lock;
    public int stateFlags;

    public ServiceCallContinuation(ServiceRepository owner, E2.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object l(Object handler) {
        this.lock = handler;
        this.stateFlags |= 0x80000000;
        return ServiceRepository.awaitService(this.owner, this);
    }
}
