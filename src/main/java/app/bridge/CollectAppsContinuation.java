package app.bridge;

public final class CollectAppsContinuation extends E2.c_2 {
    public final ServicePlugin owner; public Object value; public int label;
    public CollectAppsContinuation(ServicePlugin owner, E2.c_2 completion) { super(completion); this.owner = owner; }
    /**
     * Marks a resumption in label's top bit and re-enters collectApps with this continuation.
     */
    @Override public final Object l(Object obj) { this.value = obj; this.label |= Integer.MIN_VALUE; return ServicePlugin.collectApps(this.owner, this); }
}
