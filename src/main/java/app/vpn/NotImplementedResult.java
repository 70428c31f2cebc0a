package app.vpn;

import io.flutter.plugin.common.MethodChannel;
import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

/**
 * MethodChannel.Result that ignores success values. Only the method name is kept, for the messages
 * built on notImplemented and error.
 */
public final class NotImplementedResult implements MethodChannel.Result {
    public final String methodName;

    public NotImplementedResult(String str) {
        this.methodName = str;
    }

    @Override
    public final void notImplemented() {
        new NotImplementedError("Method not implemented: ".concat(this.methodName));
    }

    @Override
    public final void error(String str, String str2, Object obj) {
        // errorCode must not be null. The message may be null.
        Intrinsics.checkNotNullParameter(str, "errorCode");
        new Exception("MethodChannel error: " + str + " - " + str2);
    }

    @Override
    public final void success(Object obj) {
    }
}
