/*
 * Logs how Flutter answered a disconnect message sent over a method channel. A success reply logs
 * true, while an error reply or a notImplemented reply logs false, and no reply data is kept.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import service.diagnostics.AppHolder;

public final class DisconnectCallback implements MethodChannel.Result {
    public static void logDisconnect(boolean success) {
        AppHolder instance = AppHolder.instance;
        StringBuilder sb = new StringBuilder("Flutter disconnect callback delivered: ");
        sb.append(success);
        // getClass() only forces a null check on the shared holder instance, since logMessage is a
        // static call.
        instance.getClass();
        AppHolder.logMessage(sb.toString());
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        Intrinsics.checkNotNullParameter(errorCode, "code");
        logDisconnect(false);
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void notImplemented() {
        logDisconnect(false);
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void success(Object result) {
        logDisconnect(true);
    }
}
