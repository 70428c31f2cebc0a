/*
 * Resumes ServiceRuntime.bindAndStart after it suspends, holding an identity, a Function0, a Mutex
 * and an int across the pause. invokeSuspend stores the delivered result, sets the top bit of
 * label and calls bindAndStart again with null for both value arguments and itself as the
 * continuation.
 */
package app.vpn;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

import service.diagnostics.ServiceInstanceIdentity;

public final class StartContinuation extends ContinuationImpl {
    public ServiceInstanceIdentity L$0;
    public Function0 L$1;
    public Mutex L$2;
    public int I$0;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public StartContinuation(ServiceRuntime serviceRuntime, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.bindAndStart(null, null, this);
    }
}
