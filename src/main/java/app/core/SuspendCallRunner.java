package app.core;

/**
 * Continuation for SuspendAdapter.emit that holds the resumed value and state bits between
 * suspensions.
 */
public final class SuspendCallRunner extends E2.c_2 {
    public final SuspendAdapter owner;
    public Object result;
    public int stateFlags;

    public SuspendCallRunner(SuspendAdapter owner, C2.d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Stores the resumed result, flags the continuation as resumed and re-enters the call.
    @Override
    public final Object l(Object actionIntent) {
        this.result = actionIntent;
        this.stateFlags |= 0x80000000;
        return this.owner.emit(null, this);
    }
}
