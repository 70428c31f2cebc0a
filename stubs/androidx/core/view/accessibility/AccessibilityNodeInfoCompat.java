// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat (androidx.core, an AAR):
// the type only; the app never builds one.
package androidx.core.view.accessibility;

public class AccessibilityNodeInfoCompat {
    private AccessibilityNodeInfoCompat() {
    }
}
