/*
 * Resumes ServiceRuntime.awaitSession after it suspends, keeping an ObjectRef and a Mutex across
 * the pause. invokeSuspend stores the delivered result, sets the top bit of label and calls
 * awaitSession again with itself as its only argument.
 */
package app.vpn;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class SessionContinuation extends ContinuationImpl {
    public Ref.ObjectRef L$0;
    public Mutex L$1;
    public Object result;
    public int label;
    public final ServiceRuntime this$0;

    public SessionContinuation(ServiceRuntime serviceRuntime, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = serviceRuntime;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.awaitSession(this);
    }
}
