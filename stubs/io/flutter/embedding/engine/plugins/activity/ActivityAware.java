// Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityAware (Flutter embedding).
// The config-change pair is never called here (the stand-in activity does not keep its engine).
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
