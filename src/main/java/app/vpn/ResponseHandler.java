package app.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

/**
 * kind 0 handles a failure and any other kind handles a numeric reply for request. Both remove the
 * pending entry stored under the request's id.
 */
public final class ResponseHandler implements Function1 {
    public final int kind;
    public final BridgeRequest request;
    public final IoDispatcher dispatcher;

    public ResponseHandler(IoDispatcher ioDispatcher, BridgeRequest bridgeRequest, int i) {
        this.kind = i;
        this.dispatcher = ioDispatcher;
        this.request = bridgeRequest;
    }

    @Override
    public final Object invoke(Object obj) {
        PendingRequest pendingRequest;
        PendingRequest pendingRequest2;
        int i = this.kind;
        BridgeRequest bridgeRequest = this.request;
        IoDispatcher ioDispatcher = this.dispatcher;
        switch (i) {
            case 0:
                Throwable th = (Throwable) obj;
                // Removed under the dispatcher's lock, whether or not the entry belongs to this
                // request.
                synchronized (ioDispatcher) {
                    pendingRequest = (PendingRequest) ioDispatcher.pending.remove(Long.valueOf(bridgeRequest.id));
                }
                // Only an entry for this same request is failed, with th as the cause.
                if (pendingRequest != null && Intrinsics.areEqual(pendingRequest.request, bridgeRequest) && pendingRequest.handler.continuation.isActive()) {
                    pendingRequest.handler.continuation.resumeWith(ResultKt.createFailure(th));
                }
                return Unit.INSTANCE;
            default:
                long jLongValue = ((Number) obj).longValue();
                ioDispatcher.getClass();
                Result result = new Result(jLongValue, bridgeRequest.method);
                synchronized (ioDispatcher) {
                    pendingRequest2 = (PendingRequest) ioDispatcher.pending.remove(Long.valueOf(bridgeRequest.id));
                    // The entry is removed by id first. Only an entry for this same request is
                    // resumed, but a mismatched entry is still dropped.
                    if (pendingRequest2 == null || !Intrinsics.areEqual(pendingRequest2.request, bridgeRequest)) {
                        pendingRequest2 = null;
                    }
                }
                // Resumption happens outside the dispatcher lock, so code it runs can take that
                // lock again.
                if (pendingRequest2 != null) {
                    ResponseWaiter waiter = pendingRequest2.handler;
                    CancellableContinuation continuation = waiter.continuation;
                    Throwable failure = ((Object) result) instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) (Object) result).exception : null;
                    if (failure == null) {
                        if (continuation.isActive()) {
                            continuation.resumeWith(result);
                        }
                    } else if (continuation.isActive()) {
                        continuation.resumeWith(ResultKt.createFailure(failure));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
