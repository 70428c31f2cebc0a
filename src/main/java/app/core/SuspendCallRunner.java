package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for MappingCollector.emit that holds the resumed value and state bits between
 * suspensions.
 */
public final class SuspendCallRunner extends ContinuationImpl {
    public final MappingCollector owner;
    public Object result;
    public int stateFlags;

    public SuspendCallRunner(MappingCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= 0x80000000;
        return this.owner.emit(null, this);
    }
}
