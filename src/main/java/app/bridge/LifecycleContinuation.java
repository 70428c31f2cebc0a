package app.bridge;

import app.core.StateHolder;

public final class LifecycleContinuation extends E2.c_2 {
    public Object state; public Object value; public int label; public StateHolder owner;
    public LifecycleContinuation(C2.d_2 completion) { super(completion); }
    /**
     * A suspended marker is returned as-is; any other result is wrapped before being returned.
     */
    @Override public final Object l(Object obj) { this.value = obj; this.label |= Integer.MIN_VALUE; Object bridged = m3.a_2.T(null, null, this); if (bridged == D2.a_2.COROUTINE_SUSPENDED) return bridged; return new z2.d_2(bridged); }
}
