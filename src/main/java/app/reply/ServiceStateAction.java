package app.reply;

import app.bridge.Failure;
import app.bridge.Success;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a settled request's outcome to Flutter: Success as result.success(value), Failure as
 * result.error(code, message, null). Channel replies go out on the main thread.
 */
public final class ServiceStateAction implements Function1 {
    public final MethodChannel.Result result;

    public ServiceStateAction(MethodChannel.Result result, int kind) {
        this.result = result;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object outcome) {
        Runnable reply = () -> {
            if (outcome instanceof Failure failure) {
                result.error(failure.code, failure.message, null);
            } else {
                result.success(((Success) outcome).value);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reply.run();
        } else {
            new Handler(Looper.getMainLooper()).post(reply);
        }
        return Unit.INSTANCE;
    }
}
