// Stand-in for androidx.appcompat.widget.TooltipCompat (appcompat, served only as an AAR): called members only.
// Api26Impl is package-private in the real library; AppUtils.setTooltipText calls it directly.
package androidx.appcompat.widget;

import android.view.View;

public class TooltipCompat {
    private TooltipCompat() {
    }

    public static class Api26Impl {
        private Api26Impl() {
        }

        public static void setTooltipText(View view, CharSequence tooltipText) {
            view.setTooltipText(tooltipText);
        }
    }
}
