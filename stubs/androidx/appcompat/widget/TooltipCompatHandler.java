// Stand-in for androidx.appcompat.widget.TooltipCompatHandler (appcompat, served only as an AAR): called members only.
// The real class is package-private; the members AppUtils.setTooltipText reads are public here. The tooltip is shown
// as a short Toast on long click instead of appcompat's popup window.
package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class TooltipCompatHandler implements View.OnLongClickListener, View.OnHoverListener {
    public static TooltipCompatHandler sPendingHandler;
    public static TooltipCompatHandler sActiveHandler;

    public final View mAnchor;
    private final CharSequence mTooltipText;
    private Toast mPopup;

    /** Attaches a tooltip with the given text to the anchor's long-click and hover events. */
    public TooltipCompatHandler(View anchor, CharSequence tooltipText) {
        mAnchor = anchor;
        mTooltipText = tooltipText;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    public static void setPendingHandler(TooltipCompatHandler handler) {
        sPendingHandler = handler;
    }

    @Override
    public boolean onLongClick(View v) {
        if (sActiveHandler != null) {
            sActiveHandler.hide();
        }
        sActiveHandler = this;
        mPopup = Toast.makeText(mAnchor.getContext(), mTooltipText, Toast.LENGTH_SHORT);
        mPopup.show();
        return true;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }

    public void hide() {
        if (sActiveHandler == this) {
            sActiveHandler = null;
        }
        if (mPopup != null) {
            mPopup.cancel();
            mPopup = null;
        }
    }
}
