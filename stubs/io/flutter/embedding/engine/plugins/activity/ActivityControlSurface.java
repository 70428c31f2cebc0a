// Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityControlSurface (Flutter embedding):
// how FlutterActivity ties its engine's plugins to itself (attach takes just the activity here).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    /** Hands the result to every listener; true when one of them handled it. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult);

    /** Hands the result to every listener; true when one of them handled it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
