/*
 * Completes a BridgeRequest from a single callback value in one of two shapes, chosen by mode.
 * Mode 0 expects a RequestOutcome and completes with its wireName, and any other mode expects a
 * Boolean.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCallback implements Function1 {
    public final int mode;
    public final BridgeRequest request;

    public ResultCallback(BridgeRequest request, int mode) {
        this.mode = mode;
        this.request = request;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object outcomeObj) {
        switch (this.mode) {
            case 0:
                RequestOutcome outcome = (RequestOutcome) outcomeObj;
                Intrinsics.checkNotNullParameter(outcome, "outcome");
                request.complete(outcome.wireName);
                break;
            default:
                Boolean success = (Boolean) outcomeObj;
                // Acts as an unboxing guard: a null Boolean throws here, before the request is
                // completed.
                success.getClass();
                request.complete(success);
                break;
        }
        return Unit.INSTANCE;
    }
}
