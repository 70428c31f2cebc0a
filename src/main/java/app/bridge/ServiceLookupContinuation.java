package app.bridge;

public final class ServiceLookupContinuation extends E2.c_2 {
    public Object value; public int label; public final ServicePlugin owner;
    public ServiceLookupContinuation(ServicePlugin owner, E2.c_2 completion) { super(completion); this.owner = owner; }
    /**
     * Marks a resumption in label's top bit and re-enters lookupService with this continuation.
     */
    @Override public final Object l(Object obj) { this.value = obj; this.label |= Integer.MIN_VALUE; return ServicePlugin.lookupService(this.owner, this); }
}
