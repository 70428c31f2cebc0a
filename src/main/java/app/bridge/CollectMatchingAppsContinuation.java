package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectMatchingAppsContinuation extends ContinuationImpl {
    public Object value; public int label; public final ServiceHost owner;
    public CollectMatchingAppsContinuation(ServiceHost owner, Continuation completion) { super(completion); this.owner = owner; }
    /**
     * Marks a resumption in label's top bit and re-enters collectMatchingApps with this continuation.
     */
    @Override public final Object invokeSuspend(Object result) { this.value = result; this.label |= Integer.MIN_VALUE; return ServiceHost.collectMatchingApps(this.owner, this); }
}
