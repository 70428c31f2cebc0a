// Stand-in for io.flutter.plugins.urllauncher.WebViewActivity (Flutter url_launcher_android plugin):
// an activity the app's "close action" receiver finishes; no web view is shown here.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
