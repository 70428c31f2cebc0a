// Stand-in for androidx.emoji2.text.EmojiCompat (emoji2, an AAR): the loader types the app's copy of
// the default background loader uses. getMetadataRepoLoader is public here (protected in the library).
package androidx.emoji2.text;

public class EmojiCompat {
    private EmojiCompat() {
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onLoaded(MetadataRepo metadataRepo);

        public abstract void onFailed(Throwable throwable);
    }

    public abstract static class Config {
        private final MetadataRepoLoader metadataLoader;

        protected Config(MetadataRepoLoader metadataLoader) {
            this.metadataLoader = metadataLoader;
        }

        public final MetadataRepoLoader getMetadataRepoLoader() {
            return metadataLoader;
        }
    }
}
