/*
 * Runs EditPreferencesSuspend inside runBlocking with a transform that sets key "k" to "x". The
 * transform then returns either the preferences it was given or another object, to show how the
 * variant number changes what comes back.
 */
package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;
import androidx.datastore.preferences.core.PreferencesKeys;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

public class EditPreferencesSuspendTest {
    static final Preferences.Key<String> KEY = PreferencesKeys.stringKey("k");

    /**
     * A null transformResult makes the transform return its own argument; any other object is
     * returned in its place.
     */
    static MutablePreferences run(int variant, MutablePreferences in, Object transformResult) throws Exception {
        EditPreferencesSuspend edit = new EditPreferencesSuspend((prefs, c) -> {
            ((MutablePreferences) prefs).set(KEY, "x");
            return transformResult == null ? prefs : transformResult;
        }, variant);
        return (MutablePreferences) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> edit.invoke(in, (Continuation) c));
    }

    @Test
    public void variantZeroFreezesTheTransformResultAndVariantOneEditsACopy() throws Exception {
        MutablePreferences in = PreferencesFactory.createMutable();
        // Variant 0 returns the very object it was given, now frozen so that set throws; a result
        // that is not preferences fails with ClassCastException.
        MutablePreferences frozen = run(0, in, null);
        assertSame(in, frozen);
        assertThrows(IllegalStateException.class, () -> frozen.set(KEY, "y"));
        assertThrows(ClassCastException.class, () -> run(0, PreferencesFactory.createMutable(), "not preferences"));

        MutablePreferences original = PreferencesFactory.createMutable();
        // Variant 1 edits a copy and ignores the transform's return value, so "ignored" causes no
        // error and the original keeps no value for the key.
        MutablePreferences copy = run(1, original, "ignored");
        assertEquals("x", copy.get(KEY));
        assertNull(original.get(KEY));
    }
}
