// Stand-in for io.flutter.plugins.webviewflutter.PigeonApiCookieManager (webview_flutter_android
// plugin): called members only; the plugin's implementation supplies the abstract ones.
package io.flutter.plugins.webviewflutter;

import android.webkit.CookieManager;
import android.webkit.WebView;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sets up no message handlers, unlike the plugin's generated class, whose companion registers its
 * channels.
 */
public abstract class PigeonApiCookieManager {
    private final AndroidWebkitLibraryPigeonProxyApiRegistrar pigeonRegistrar;

    public PigeonApiCookieManager(AndroidWebkitLibraryPigeonProxyApiRegistrar pigeonRegistrar) {
        this.pigeonRegistrar = pigeonRegistrar;
    }

    public AndroidWebkitLibraryPigeonProxyApiRegistrar getPigeonRegistrar() {
        return pigeonRegistrar;
    }

    public abstract CookieManager instance();

    public abstract void setCookie(CookieManager pigeonInstance, String url, String value);

    public abstract void removeAllCookies(CookieManager pigeonInstance, Function1<? super Result<Boolean>, Unit> callback);

    public abstract void setAcceptThirdPartyCookies(CookieManager pigeonInstance, WebView webView, boolean accept);

    public abstract String getCookies(CookieManager pigeonInstance, String url);
}
