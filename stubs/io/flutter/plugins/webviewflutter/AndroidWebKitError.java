// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebKitError (webview_flutter_android plugin):
// an error with a code, passed back to Dart (no details are kept).
package io.flutter.plugins.webviewflutter;

public class AndroidWebKitError extends Throwable {
    private final String code;

    public AndroidWebKitError(String code, String message, Object details) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
