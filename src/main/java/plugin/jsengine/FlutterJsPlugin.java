/*
 * A Flutter plugin that listens on the "io.abner.flutter_js" channel and answers only
 * getPlatformVersion. Attaching to an engine binds this object as that channel's handler.
 * Detaching only checks its argument.
 */
package plugin.jsengine;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.common.BinaryMessenger;

public final class FlutterJsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    static {
        new LinkedHashMap<>();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        // Any other method reports notImplemented, so the Dart caller gets a missing-plugin error
        // instead of a value.
        if (!call.method.equals("getPlatformVersion")) {
            result.notImplemented();
            return;
        }
        // The reply is the release string after "Android ", for example "Android 14" on a device
        // reporting release 14.
        result.success("Android " + Build.VERSION.RELEASE);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        Context applicationContext = flutterPluginBinding.getApplicationContext();
        // These Intrinsics checks throw a NullPointerException naming the value if the binding
        // returns null.
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(messenger, "getBinaryMessenger(...)");
        // The Dart side must use this same channel name for its calls to reach onMethodCall.
        new MethodChannel(messenger, "io.abner.flutter_js").setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
    }
}
