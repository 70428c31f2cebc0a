package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceLookupContinuation extends ContinuationImpl {
    public Object value; public int label; public final ServiceHost owner;
    public ServiceLookupContinuation(ServiceHost owner, Continuation completion) { super(completion); this.owner = owner; }
    /**
     * Marks a resumption in label's top bit and re-enters lookupService with this continuation.
     */
    @Override public final Object invokeSuspend(Object obj) { this.value = obj; this.label |= Integer.MIN_VALUE; return ServiceHost.lookupService(this.owner, this); }
}
