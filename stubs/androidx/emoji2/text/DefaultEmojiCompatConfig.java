// Stand-in for androidx.emoji2.text.DefaultEmojiCompatConfig (emoji2, an AAR): this host serves no
// downloadable emoji font provider, so there is never a default config.
package androidx.emoji2.text;

import android.content.Context;

public final class DefaultEmojiCompatConfig {
    private DefaultEmojiCompatConfig() {
    }

    /** The config for the system's emoji font provider, or null when there is none (always, here). */
    public static FontRequestEmojiCompatConfig create(Context context) {
        return null;
    }
}
