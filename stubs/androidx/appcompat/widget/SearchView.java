// Stand-in for androidx.appcompat.widget.SearchView (appcompat, an AAR): the views and flag that
// ui.search.SearchViewLayoutListener reads. The real fields are package-private or private; here they
// are public so the listener can read them. No layout is inflated: the plate holds the text field and
// the drop-down anchor sits beside it.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public final AutoCompleteTextView mSearchSrcTextView;
    public final View mSearchPlate;
    public final View mDropDownAnchor;
    public boolean mIconifiedByDefault = true;

    public SearchView(Context context) {
        super(context);
        LinearLayout plate = new LinearLayout(context);
        mSearchSrcTextView = new AutoCompleteTextView(context);
        plate.addView(mSearchSrcTextView);
        mSearchPlate = plate;
        mDropDownAnchor = new View(context);
        addView(mSearchPlate);
        addView(mDropDownAnchor);
    }
}
