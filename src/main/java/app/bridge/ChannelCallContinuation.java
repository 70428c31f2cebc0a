package app.bridge;

import app.core.ServiceActionTask;
import app.vpn.CallScope;
import app.vpn.NestedBitSet;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame of a suspend function that is not part of this program (its re-entry target is unknown);
 * nothing creates it.
 */
public abstract class ChannelCallContinuation extends ContinuationImpl {
    public Object result; public int label;
    public Object codec; public NestedBitSet context; public CallScope scope; public ServiceActionTask binding;
    public ChannelCallContinuation(Continuation completion) { super(completion); }
}
