// Stand-in for androidx.emoji2.text.FontRequestEmojiCompatConfig (emoji2, an AAR): called members only.
// Never built here, since DefaultEmojiCompatConfig finds no font provider.
package androidx.emoji2.text;

import java.util.concurrent.Executor;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    private FontRequestEmojiCompatConfig(EmojiCompat.MetadataRepoLoader metadataLoader) {
        super(metadataLoader);
    }

    public FontRequestEmojiCompatConfig setLoadingExecutor(Executor executor) {
        return this;
    }
}
