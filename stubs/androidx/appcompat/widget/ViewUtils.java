// Stand-in for androidx.appcompat.widget.ViewUtils (appcompat, an AAR): called members only.
package androidx.appcompat.widget;

import android.view.View;

public class ViewUtils {
    private ViewUtils() {
    }

    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
