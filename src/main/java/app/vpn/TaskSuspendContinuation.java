package app.vpn;

import app.util.AppUtils;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TaskSuspendContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters AppUtils.loadApplicationIcon with only this frame. Its return value, suspended marker
        // included, is passed through unwrapped.
        return AppUtils.loadApplicationIcon(null, null, this);
    }

    public TaskSuspendContinuation(Continuation continuation) {
        super(continuation);
    }
}
