// Stand-in for androidx.savedstate.SavedStateRegistryOwner (savedstate, an AAR): called members only.
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateRegistryOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
