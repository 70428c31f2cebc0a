/*
 * Resume frame for CoroutineUtils.join. invokeSuspend stores the resumed value in result and sets
 * the sign bit of label, leaving its low bits as they were, before calling join again.
 */
package app.vpn;

import app.util.ServiceCallsKt;
import app.tasks.CoroutineUtils;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class JoinSuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters CoroutineUtils.join with only this frame. A result that did not suspend is
        // wrapped in kotlin.Result.
        Object outcome = CoroutineUtils.join(null, null, null, this);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : ServiceCallsKt.boxResult(outcome);
    }

    public JoinSuspendContinuation(Continuation continuation) {
        super(continuation);
    }
}
