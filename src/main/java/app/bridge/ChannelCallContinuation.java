package app.bridge;

import app.core.StateMachineContinuation;
import app.vpn.CallScope;
import app.vpn.NestedBitSet;

public final class ChannelCallContinuation extends E2.c_2 {
    public Object result; public int label;
    public m1.e codec; public NestedBitSet context; public CallScope scope; public StateMachineContinuation binding;
    public ChannelCallContinuation(C2.d_2 completion) { super(completion); }
    /**
     * Stores the resumed value, sets the top bit of label to mark a resumption, and then re-enters
     * the suspending call with this continuation.
     */
    @Override public final Object l(Object obj) { this.result = obj; this.label |= Integer.MIN_VALUE; return p3.i_2.h0(null, null, null, null, null, this); }
}
