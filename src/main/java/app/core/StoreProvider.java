/*
 * Exposes invoke to its callers, plus package helpers field and call, which other classes here use
 * to read private fields and run private methods of datastore classes by reflection. Every
 * failure, including a target method's own exception, is rethrown unwrapped. Kind 1 adds the
 * file's canonical absolute path to FileStorage's shared active-file set before creating the
 * connection, and the connection's close action removes it again. A second store opened on the
 * same file therefore fails with IllegalStateException until the first connection is closed.
 */
package app.core;

import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.FileStorage;
import androidx.datastore.core.FileStorageConnection;
import androidx.datastore.core.InterProcessCoordinator;
import androidx.datastore.core.Serializer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies a store value on demand. Kind 0 returns the coordinator of the holder's storage
 * connection; any other kind opens a new FileStorageConnection for the storage's file.
 */
public final class StoreProvider extends Lambda implements Function0 {

    public final DataStoreImpl holder;

    public final int kind;

    public StoreProvider(DataStoreImpl holder, int kind) {
        super(0);
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Any throwable from either branch leaves through rethrow unchanged, checked exceptions
        // included.
        try {
            switch (kind) {
            case 0:
                return this.holder.getStorageConnection$datastore_core().getCoordinator();
            default:
                FileStorage storage = (FileStorage) field(this.holder, "storage");
                // The canonical file is used so that different paths to the same file map to one
                // key in the active set.
                final File file = ((File) ((Function0) field(storage, "produceFile")).invoke()).getCanonicalFile();
                final String absolutePath = file.getAbsolutePath();
                // The check and the add happen under one lock, so two callers cannot both pass the
                // contains test for the same path.
                synchronized (FileStorage.Companion.getActiveFilesLock$datastore_core()) {
                    Set set = FileStorage.Companion.getActiveFiles$datastore_core();
                    if (set.contains(absolutePath)) {
                        throw new IllegalStateException("There are multiple DataStores active for the same file: " + absolutePath + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).");
                    }
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "path");
                    set.add(absolutePath);
                }
                // The coordinator is produced from the same canonical file, and the final lambda
                // is the connection's close action.
                return new FileStorageConnection(file, (Serializer) field(storage, "serializer"), (InterProcessCoordinator) ((Function1) field(storage, "coordinatorProducer")).invoke(file), () -> {
                    // Closing the connection frees the file for a new store.
                    synchronized (FileStorage.Companion.getActiveFilesLock$datastore_core()) {
                        FileStorage.Companion.getActiveFiles$datastore_core().remove(file.getAbsolutePath());
                    }
                    return Unit.INSTANCE;
                });
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // The copies in this package stand for code inside the datastore classes; they reach those
    // classes' private members by reflection.
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField on the runtime class finds only fields declared directly by that
            // class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static Object call(Object owner, Class<?> type, String name, Object... args) {
        try {
            // The first declared method with a matching name is used whatever its parameter types,
            // so type must be the class that declares the method.
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    method.setAccessible(true);
                    return method.invoke(owner, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throwable as T, and the declared
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
