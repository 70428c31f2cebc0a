/*
 * A layout listener that, for every kind except 0, keeps a SearchView's suggestion dropdown
 * aligned with its drop-down anchor. After each layout it recomputes the dropdown's horizontal
 * offset and width. The inputs are the anchor width, the search plate's left padding, the dropdown
 * background's padding and, when the view is iconified by default, the icon width.
 */
package ui.search;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.ViewUtils;

public final class SearchViewLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public SearchViewLayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                // Kind 0 is never handled by this listener.
                throw null;
            default:
                SearchView searchView = (SearchView) this.target;
                AutoCompleteTextView autoCompleteTextView = searchView.mSearchSrcTextView;
                int iconOffset = 0;
                View anchor = searchView.mDropDownAnchor;
                // Anchors one pixel wide or less are skipped, which leaves the previous offset and
                // width unchanged.
                if (anchor.getWidth() > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int paddingLeft = searchView.mSearchPlate.getPaddingLeft();
                    Rect rect = new Rect();
                    boolean layoutRtl = ViewUtils.isLayoutRtl(searchView);
                    // Icon space is added only when mIconifiedByDefault is set.
                    if (searchView.mIconifiedByDefault) {
                        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                        iconOffset = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) + dimensionPixelSize;
                    }
                    autoCompleteTextView.getDropDownBackground().getPadding(rect);
                    // In LTR, with plate padding 16, background padding 8 on each side and no
                    // icon, the offset is 16 - 8 = 8; RTL only shifts by -8 to cancel the
                    // background padding.
                    autoCompleteTextView.setDropDownHorizontalOffset(layoutRtl ? -rect.left : paddingLeft - (rect.left + iconOffset));
                    // With the same numbers and a 300px anchor the width is 300 + 8 + 8 - 16 =
                    // 300; an icon offset of 40 widens it to 340.
                    autoCompleteTextView.setDropDownWidth(anchor.getWidth() + rect.left + rect.right + iconOffset - paddingLeft);
                    return;
                }
                return;
        }
    }
}
