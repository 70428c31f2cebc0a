package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 (start) completes the request with the outcome's wire name. Any other mode (stop)
 * completes it with a Boolean.
 */
public final class ResultCallback implements Function1 {
    public final int mode;
    public final BridgeRequest result;

    public ResultCallback(BridgeRequest result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object outcomeObj) {
        BridgeRequest result = this.result;
        switch (this.mode) {
            case 0:
                RequestOutcome outcome = (RequestOutcome) outcomeObj;
                Intrinsics.checkNotNullParameter(outcome, "outcome");
                String name = outcome.wireName;
                result.complete(name);
                break;
            default:
                Boolean success = (Boolean) outcomeObj;
                // Throws NullPointerException on a null Boolean before anything is completed.
                success.getClass();
                result.complete(success);
                break;
        }
        return Unit.INSTANCE;
    }
}
