// Stand-in for androidx.emoji2.viewsintegration.EmojiTextViewHelper (emoji2-views-helper, an AAR):
// the constructor only; no emoji processing is attached to the view here.
package androidx.emoji2.viewsintegration;

import android.widget.TextView;

public final class EmojiTextViewHelper {
    public EmojiTextViewHelper(TextView textView, boolean expectInitializedEmojiCompat) {
    }
}
