// Stand-in for io.flutter.plugins.webviewflutter.AndroidWebKitError (webview_flutter_android plugin):
// an error with a code and details, passed back to Dart.
package io.flutter.plugins.webviewflutter;

public class AndroidWebKitError extends Throwable {
    private final String code;
    private final Object details;

    public AndroidWebKitError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
