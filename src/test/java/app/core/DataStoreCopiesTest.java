/*
 * Checks that the datastore helpers in app.core behave like the androidx datastore code they stand
 * beside. A real FileStorage and DataStoreImpl are built over a temp directory to test
 * StoreProvider's connection rules. MappingCollector and ActionCoroutine are then called directly
 * under runBlocking. Kotlin suspend functions are called from Java by passing the continuation
 * that runBlocking supplies.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.datastore.core.Data;
import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.FileStorage;
import androidx.datastore.core.FileStorageConnection;
import androidx.datastore.core.Final;
import androidx.datastore.core.ReadException;
import androidx.datastore.core.Serializer;
import androidx.datastore.core.SingleProcessCoordinator;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.Test;

/** The datastore pieces in app.core do what the library code they copy does. */
public class DataStoreCopiesTest {
    /**
     * A minimal serializer that reads an empty string and writes nothing. Its suspend methods
     * return their results directly instead of suspending.
     */
    static final Serializer<String> TEXT = new Serializer<String>() {
        public String getDefaultValue() {
            return "";
        }

        public Object readFrom(InputStream input, kotlin.coroutines.Continuation<? super String> c) {
            return "";
        }

        public Object writeTo(String value, OutputStream output, kotlin.coroutines.Continuation<? super kotlin.Unit> c) {
            return kotlin.Unit.INSTANCE;
        }
    };

    @Test
    public void oneConnectionPerFileUntilClosed() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        // Each file gets a single-process coordinator, and the store's only file is "a" in a fresh
        // temp directory.
        FileStorage<String> storage = new FileStorage<>(TEXT, file -> new SingleProcessCoordinator(file.getPath()), () -> new File(dir, "a"));
        DataStoreImpl<String> store = new DataStoreImpl<>(storage, Collections.emptyList(), new NoOpCorruptionHandler<>(),
                CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE));
        // Selector 1 opens a FileStorageConnection. While it is open, a second open for the same
        // file throws IllegalStateException with the library's "multiple DataStores" message.
        FileStorageConnection<?> connection = (FileStorageConnection<?>) new StoreProvider(store, 1).invoke();
        try {
            new StoreProvider(store, 1).invoke();
            fail("second connection for the same file");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("There are multiple DataStores active for the same file"));
        }
        // Closing the first connection allows a new one to open for the same file.
        connection.close();
        ((FileStorageConnection<?>) new StoreProvider(store, 1).invoke()).close();
        // Selector 0 yields the file's coordinator instead of a connection.
        assertTrue(new StoreProvider(store, 0).invoke() instanceof SingleProcessCoordinator);
    }

    @Test
    public void mappingAndEditBodies() throws Exception {
        List<Object> out = new ArrayList<>();
        // With selector 0, a Data state's value is passed to the wrapped collector; the lambda's
        // boolean return serves as the suspend result.
        MappingCollector collector = new MappingCollector((value, c) -> out.add(value), 0);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> collector.emit(new Data<>("v", 0, 1), c));
        assertEquals(Arrays.asList("v"), out);
        // Neither a ReadException nor a Final state may reach the collector silently; fail only
        // runs if emit returns normally.
        for (Object state : new Object[] {new ReadException<>(new IllegalArgumentException("bad"), 1), new Final<>(new RuntimeException())}) {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> collector.emit(state, c));
                fail("ended the flow: " + state);
            } catch (IllegalArgumentException | IllegalStateException expected) {
                // a read error is rethrown; a closed store is a library bug
            }
        }

        Preferences.Key<String> a = new Preferences.Key<>("a");
        Preferences.Key<String> b = new Preferences.Key<>("b");
        MutablePreferences prefs = new MutablePreferences(new java.util.LinkedHashMap<>(), false);
        prefs.set(a, "1");
        prefs.set(b, "2");
        // With the key list ["a"] only "a" is removed and "b" stays; with a null list every
        // preference is cleared.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new ActionCoroutine(Arrays.asList("a"), null, 5).invoke(prefs, c));
        assertEquals(Collections.singleton(b), prefs.asMap().keySet());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> new ActionCoroutine(null, null, 5).invoke(prefs, c));
        assertTrue(prefs.asMap().isEmpty());
    }
}
