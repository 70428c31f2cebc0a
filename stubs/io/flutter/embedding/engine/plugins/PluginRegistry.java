// Stand-in for io.flutter.embedding.engine.plugins.PluginRegistry (Flutter embedding): called members only.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plugin to the engine (and to the activity, if one is attached and it is ActivityAware). */
    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
