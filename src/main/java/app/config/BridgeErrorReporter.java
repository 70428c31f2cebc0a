package app.config;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import service.diagnostics.AppHolder;

/**
 * Error reporter of a ServiceBridge: invoked with the method name and the error. Only the error's
 * class name is logged.
 */
public final class BridgeErrorReporter implements Function2 {
    public BridgeErrorReporter(int kind) {
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object method, Object error) {
        AppHolder.logMessage("Service bridge " + method + " failed: " + ((Throwable) error).getClass().getSimpleName());
        return Unit.INSTANCE;
    }
}
