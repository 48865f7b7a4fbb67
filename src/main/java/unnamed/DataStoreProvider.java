package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Kind 0 opens the store's file and registers it as active. Any other kind returns b from the
 * value already held in f0.
 */
public final class DataStoreProvider implements q80 {
    public final int kind;
    public final es store;

    public DataStoreProvider(es store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object getValue() {
        try {
            switch (this.kind) {
                case 0: {
                    h10 storage = this.store.W;
                    // The canonical path lets relative paths and aliases of one file map to the
                    // same registry key.
                    File canonicalFile = ((File) storage.b.a()).getCanonicalFile();
                    // Only one active store may be bound to a given file.
                    synchronized (h10.d) {
                        String absolutePath = canonicalFile.getAbsolutePath();
                        Set activeFiles = h10.c;
                        // The check and the add happen under h10.d, so when two callers race on
                        // one path, the second always throws.
                        if (activeFiles.contains(absolutePath)) {
                            String message = "There are multiple DataStores active for the same file: " + absolutePath
                                    + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).";
                            throw new IllegalStateException(message);
                        }
                        activeFiles.add(absolutePath);
                    }
                    return new k10(canonicalFile, (vb1) storage.a.h(canonicalFile), new p1(8, canonicalFile));
                }
                default:
                    return ((k10) this.store.f0.getValue()).b;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
