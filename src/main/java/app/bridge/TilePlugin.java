/*
 * Flutter plugin that registers a method channel while attached to an engine and answers every
 * call with notImplemented. onAttachedToEngine must run first: otherwise onDetachedFromEngine
 * throws, because channel is still unset.
 */
package app.bridge;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class TilePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
 /**
  * Set only in onAttachedToEngine. Detaching clears the channel's handler but keeps this field.
  */
 public MethodChannel channel; @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) { Intrinsics.checkNotNullParameter(binding, "flutterPluginBinding"); MethodChannel ch = new MethodChannel(binding.getBinaryMessenger(), "de.vpjs.xxyun/tile"); this.channel = ch; ch.setMethodCallHandler(this); }
    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) { Intrinsics.checkNotNullParameter(binding, "binding"); MethodChannel ch = this.channel; if (ch == null) { Intrinsics.throwUninitializedPropertyAccessException("channel"); throw null; } ch.setMethodCallHandler(null); }
    @Override public final void onMethodCall(MethodCall call, MethodChannel.Result result) { Intrinsics.checkNotNullParameter(call, "call"); result.notImplemented(); }
}
