package app.core;

import androidx.datastore.core.RunOnce;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Continuation for RunOnce.runIfNeeded. The store, mutex and result fields keep that call's
 * state across suspensions.
 */
public final class ServiceCallContinuation extends ContinuationImpl {
    public RunOnce store;
    public Mutex mutex;
    public final RunOnce owner;
    public Object result;
    public int stateFlags;

    public ServiceCallContinuation(RunOnce owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= 0x80000000;
        return this.owner.runIfNeeded(this);
    }
}
