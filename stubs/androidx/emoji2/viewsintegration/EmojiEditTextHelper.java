// Stand-in for androidx.emoji2.viewsintegration.EmojiEditTextHelper (emoji2-views-helper, an AAR):
// the constructor only; no emoji processing is attached to the field here.
package androidx.emoji2.viewsintegration;

import android.widget.EditText;

public final class EmojiEditTextHelper {
    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmojiCompat) {
    }
}
