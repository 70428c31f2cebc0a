package app.bridge;

import app.state.StateHolder;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame of a suspend function that is not part of this program (its re-entry target is unknown);
 * nothing creates it.
 */
public abstract class LifecycleContinuation extends ContinuationImpl {
    public Object state; public Object value; public int label; public StateHolder owner;
    public LifecycleContinuation(Continuation completion) { super(completion); }
}
