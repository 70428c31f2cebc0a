/*
 * Checks how SearchViewLayoutListener sizes the search field's drop-down from the anchor's
 * laid-out width, the search plate's left padding (16), the drop-down background's padding (8 on
 * each side) and the iconified flag.
 */
package ui.search;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ShapeDrawable;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchViewLayoutListenerTest {
    @Test
    public void dropDownIsSizedToTheLaidOutAnchor() {
        SearchView view = new SearchView(RuntimeEnvironment.getApplication());
        AutoCompleteTextView text = view.mSearchSrcTextView;
        view.mSearchPlate.setPadding(16, 0, 0, 0);
        ShapeDrawable background = new ShapeDrawable();
        background.setPadding(8, 0, 8, 0);
        text.setDropDownBackgroundDrawable(background);
        SearchViewLayoutListener listener = new SearchViewLayoutListener(view, 1);
        int width = text.getDropDownWidth();
        // An anchor only 1 pixel wide counts as not laid out, so the drop-down width set at
        // construction must stay unchanged.
        view.mDropDownAnchor.layout(0, 0, 1, 10);
        listener.onLayoutChange(view.mDropDownAnchor, 0, 0, 1, 10, 0, 0, 0, 0);
        assertEquals("an anchor not laid out leaves the drop-down", width, text.getDropDownWidth());

        view.mDropDownAnchor.layout(0, 0, 300, 10);
        listener.onLayoutChange(view.mDropDownAnchor, 0, 0, 300, 10, 0, 0, 0, 0);
        assertEquals(340, text.getDropDownWidth());
        assertEquals(-32, text.getDropDownHorizontalOffset());

        // Turning the iconified flag off changes the result by 40 pixels: the width drops from 340
        // to 300, and the offset moves from -32 to 8.
        view.mIconifiedByDefault = false;
        listener.onLayoutChange(view.mDropDownAnchor, 0, 0, 300, 10, 0, 0, 0, 0);
        assertEquals(300, text.getDropDownWidth());
        assertEquals(8, text.getDropDownHorizontalOffset());
    }
}
