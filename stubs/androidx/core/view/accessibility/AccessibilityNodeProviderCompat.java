// Stand-in for androidx.core.view.accessibility.AccessibilityNodeProviderCompat (androidx.core, an AAR):
// called members only. Its platform provider exposes no virtual views (the compat defaults).
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeProvider;

public class AccessibilityNodeProviderCompat {
    private final Object provider = new AccessibilityNodeProvider() {
    };

    public Object getProvider() {
        return provider;
    }
}
