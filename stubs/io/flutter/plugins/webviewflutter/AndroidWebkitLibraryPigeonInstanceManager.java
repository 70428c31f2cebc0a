// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonInstanceManager
// (webview_flutter_android plugin): the identifier -> instance map of objects that Dart created.
package io.flutter.plugins.webviewflutter;

import java.util.HashMap;
import java.util.Map;

public class AndroidWebkitLibraryPigeonInstanceManager {
    private final Map<Long, Object> instances = new HashMap<>();

    /**
     * Negative identifiers are accepted here, while the plugin's manager rejects them.
     */
    public synchronized void addDartCreatedInstance(Object instance, long identifier) {
        if (instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier has already been added: " + identifier);
        }
        instances.put(identifier, instance);
    }

    public synchronized Object getInstance(long identifier) {
        return instances.get(identifier);
    }
}
