package app.vpn;

import app.bridge.PendingRequest;
import app.bridge.RequestOutcome;
import app.worker.WorkerPool;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 4 is the start request's timeout: the request, if still pending in the pool, is finished
 * as TIMED_OUT.
 */
public final class StartTimeout implements Function0 {
    public final Object target;
    public final Object request;

    public StartTimeout(Object target, Object request, int kind) {
        this.target = target;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        ((WorkerPool) this.target).finish(((PendingRequest) this.request).request, RequestOutcome.TIMED_OUT);
        return Unit.INSTANCE;
    }
}
