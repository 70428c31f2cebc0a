// Stand-in for androidx.core.view.inputmethod.InputContentInfoCompat (androidx.core, an AAR): only the
// two implementations the app builds itself (private in the library, public here).
package androidx.core.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    private InputContentInfoCompat() {
    }

    /** API 25+: wraps the platform InputContentInfo. */
    public static final class InputContentInfoCompatApi25Impl {
        public final InputContentInfo object;

        public InputContentInfoCompatApi25Impl(Uri contentUri, ClipDescription description, Uri linkUri) {
            object = new InputContentInfo(contentUri, description, linkUri);
        }
    }

    /** Before API 25. */
    public static final class InputContentInfoCompatBaseImpl {
        public InputContentInfoCompatBaseImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
        }
    }
}
