// Stand-in for androidx.core.view.ContentInfoCompat (androidx.core, an AAR): called members only. The
// nested Compat and BuilderCompat are private in the library; they are public here because the app
// carries its own copies of their API 31 implementations.
package androidx.core.view;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public final class ContentInfoCompat {
    public ContentInfoCompat(Compat compat) {
    }

    public interface Compat {
        ContentInfo getWrapped();

        ClipData getClip();

        int getSource();

        int getFlags();
    }

    public interface BuilderCompat {
        ContentInfoCompat build();

        void setFlags(int flags);

        void setLinkUri(Uri uri);

        void setExtras(Bundle extras);
    }
}
