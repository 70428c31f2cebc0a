package app.core;

import java.io.File;
import java.util.Set;

/**
 * Supplies a store value on demand. Kind 0 returns the data of the FileStore already built by the
 * holder; any other kind builds a new FileStore for the configured file.
 */
public final class StoreProvider extends L2.j_2 implements K2.a_2 {

    public final ServiceRepository holder;

    public final int kind;

    public StoreProvider(ServiceRepository storeHolder, int kind) {
        super(0);
        this.kind = kind;
        this.holder = storeHolder;
    }

    @Override
    public final Object b() {
        try {
            switch (kind) {
            case 0:
                return ((FileStore) this.holder.storeLazy.a()).data;
            default:
                StoreConfig storeConfig = this.holder.storeConfig;
                // The path is canonicalised so that two spellings of the same file map to one
                // entry in the active-path set.
                final File file = ((File) storeConfig.pathSupplier.b()).getCanonicalFile();
                final String absolutePath = file.getAbsolutePath();
                // The check and the insert share one lock, so two concurrent builds for the same
                // file cannot both pass the check.
                synchronized (StoreConfig.LOCK) {
                    Set set = StoreConfig.ACTIVE_PATHS;
                    if (set.contains(absolutePath)) {
                        throw new IllegalStateException("There are multiple DataStores active for the same file: " + absolutePath + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).");
                    }
                    L2.i_2.d(absolutePath, "path");
                    set.add(absolutePath);
                }
                return new FileStore(file, (CounterSource) storeConfig.factory.i(file), new MigrationsProvider(file, 0));
            }

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
