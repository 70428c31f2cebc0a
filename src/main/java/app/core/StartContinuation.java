package app.core;

import androidx.datastore.core.DataStoreImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for DataStoreImpl.readAndInitOrPropagateAndThrowFailure. The store, index and
 * value fields keep that call's state across suspensions.
 */
public final class StartContinuation extends ContinuationImpl {
    public DataStoreImpl store;
    public final DataStoreImpl owner;
    public int index;
    public Object value;
    public int stateFlags;

    public StartContinuation(DataStoreImpl owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.stateFlags |= 0x80000000;
        return StoreProvider.call(this.owner, DataStoreImpl.class, "readAndInitOrPropagateAndThrowFailure", this);
    }
}
