package app.core;

import androidx.datastore.core.DataStoreImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Continuation for DataStoreImpl.handleUpdate. On re-entry the second argument is null, and the
 * call's state lives in config, store and deferred.
 */
public final class StoreCallContinuation extends ContinuationImpl {
    public Object config;
    public DataStoreImpl store;
    public CompletableDeferred deferred;
    public final DataStoreImpl owner;
    public Object result;
    public int stateFlags;

    public StoreCallContinuation(DataStoreImpl owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= 0x80000000;
        return StoreProvider.call(this.owner, DataStoreImpl.class, "handleUpdate", null, this);
    }
}
