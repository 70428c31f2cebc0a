/*
 * Continuation for owner.awaitConnection. On resume it stores the result, flags the label and
 * re-enters awaitConnection with itself, then returns either the suspend marker or the boxed
 * outcome.
 */
package service.diagnostics;

import app.util.ServiceCallsKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitConnectionContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final VpnServiceHandle owner;

    public AwaitConnectionContinuation(VpnServiceHandle owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object state) {
        this.result = state;
        this.label |= Integer.MIN_VALUE;
        Object outcome = owner.awaitConnection(0L, null, this);
        // COROUTINE_SUSPENDED means awaitConnection suspended again, so the marker is passed up
        // unchanged.
        if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return outcome;
        }
        // Boxes the outcome as a kotlin.Result.
        return ServiceCallsKt.boxResult(outcome);
    }
}
