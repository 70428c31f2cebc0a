// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonCodec (webview_flutter_android
// plugin's generated codec): the standard codec with no extra types.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.StandardMessageCodec;

public class AndroidWebkitLibraryPigeonCodec extends StandardMessageCodec {
    public AndroidWebkitLibraryPigeonCodec() {
    }
}
