// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonProxyApiRegistrar
// (webview_flutter_android plugin): called members only.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.MessageCodec;

/**
 * Takes no BinaryMessenger, unlike the plugin's abstract registrar.
 */
public class AndroidWebkitLibraryPigeonProxyApiRegistrar {
    private final AndroidWebkitLibraryPigeonInstanceManager instanceManager =
            new AndroidWebkitLibraryPigeonInstanceManager();
    private final MessageCodec<Object> codec = new AndroidWebkitLibraryPigeonCodec(instanceManager);

    public AndroidWebkitLibraryPigeonInstanceManager getInstanceManager() {
        return instanceManager;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }
}
