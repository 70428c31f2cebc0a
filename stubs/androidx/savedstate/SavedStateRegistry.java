// Stand-in for androidx.savedstate.SavedStateRegistry (savedstate, an AAR): called members only. The
// library's Kotlin-internal performAttach keeps its JVM name, performAttach$savedstate_release.
package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class SavedStateRegistry {
    private boolean attached;
    boolean isAllowingSavingState;

    public SavedStateRegistry() {
    }

    /** Attaches once to the owner's lifecycle: saving state is allowed from ON_START until ON_STOP. */
    public final void performAttach$savedstate_release(Lifecycle lifecycle) {
        if (attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                isAllowingSavingState = true;
            } else if (event == Lifecycle.Event.ON_STOP) {
                isAllowingSavingState = false;
            }
        });
        attached = true;
    }
}
