/*
 * Callback tied to one tracked request that settles its waiting continuation. Kind 0 takes a
 * Throwable and fails the waiter. Any other kind takes a numeric reply and resumes the waiter with
 * a Result of that reply and the request's method. Both remove the request id from the tracker's
 * pending map under the tracker's lock, and resume only when the removed entry is for this same
 * request and its continuation is still active.
 */
package app.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class ResponseHandler implements Function1 {
    public final int kind;
    public final BridgeRequest request;
    public final RequestTracker tracker;

    public ResponseHandler(RequestTracker tracker, BridgeRequest request, int kind) {
        this.kind = kind;
        this.tracker = tracker;
        this.request = request;
    }

    @Override
    public final Object invoke(Object value) {
        PendingRequest failed;
        PendingRequest replied;
        int kind = this.kind;
        BridgeRequest request = this.request;
        RequestTracker tracker = this.tracker;
        switch (kind) {
            case 0:
                Throwable error = (Throwable) value;
                // Removed under the tracker's lock, whether or not the entry belongs to this
                // request.
                synchronized (tracker) {
                    failed = (PendingRequest) tracker.pending.remove(Long.valueOf(request.id));
                }
                // Only an entry for this same request is failed, with error as the cause.
                if (failed != null && Intrinsics.areEqual(failed.request, request) && failed.handler.continuation.isActive()) {
                    failed.handler.continuation.resumeWith(ResultKt.createFailure(error));
                }
                return Unit.INSTANCE;
            default:
                // Example: a reply of 42 for a request with id 7 removes key 7L. If that entry is
                // this request, its waiter is resumed with a Result of 42 and the method.
                long reply = ((Number) value).longValue();
                tracker.getClass();
                Result result = new Result(reply, request.method);
                synchronized (tracker) {
                    replied = (PendingRequest) tracker.pending.remove(Long.valueOf(request.id));
                    // An entry for another request under the same id is still removed, but it is
                    // never resumed here.
                    if (replied == null || !Intrinsics.areEqual(replied.request, request)) {
                        replied = null;
                    }
                }
                // Resumption happens outside the tracker lock, so code it runs can take that
                // lock again.
                if (replied != null) {
                    ResponseWaiter waiter = replied.handler;
                    CancellableContinuation continuation = waiter.continuation;
                    Throwable failure = ((Object) result) instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) (Object) result).exception : null;
                    if (failure == null) {
                        // A continuation that is no longer active, because it was already resumed
                        // or cancelled, is not resumed again.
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
