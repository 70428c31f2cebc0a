// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonCodec (webview_flutter_android
// plugin's generated codec): the standard codec, plus the plugin's instance reference. Where the plugin's
// codec reads an identifier and gives the instance that the instance manager holds for it, this one takes
// an argument of a list message that is the one-key map {"instance": identifier} and gives that instance.
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.StandardMessageCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidWebkitLibraryPigeonCodec extends StandardMessageCodec {
    private final AndroidWebkitLibraryPigeonInstanceManager instanceManager;

    public AndroidWebkitLibraryPigeonCodec() {
        this(null);
    }

    public AndroidWebkitLibraryPigeonCodec(AndroidWebkitLibraryPigeonInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        Object value = super.decodeMessage(message);
        if (instanceManager == null || !(value instanceof List)) {
            return value;
        }
        List<Object> arguments = new ArrayList<>();
        for (Object argument : (List<?>) value) {
            Object identifier = argument instanceof Map && ((Map<?, ?>) argument).size() == 1
                    ? ((Map<?, ?>) argument).get("instance") : null;
            arguments.add(identifier instanceof Number
                    ? instanceManager.getInstance(((Number) identifier).longValue()) : argument);
        }
        return arguments;
    }
}
