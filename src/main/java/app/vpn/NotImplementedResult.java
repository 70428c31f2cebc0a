package app.vpn;

import io.flutter.plugin.common.MethodChannel;
import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

/**
 * MethodChannel.Result that ignores success values and throws on notImplemented and error. Only the
 * method name is kept, for the messages of what it throws.
 */
public final class NotImplementedResult implements MethodChannel.Result {
    public final String methodName;

    public NotImplementedResult(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public final void notImplemented() {
        throw new NotImplementedError("Method not implemented: ".concat(this.methodName));
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // errorCode must not be null. The message may be null.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        throw new RuntimeException("MethodChannel error: " + errorCode + " - " + errorMessage);
    }

    @Override
    public final void success(Object result) {
    }
}
