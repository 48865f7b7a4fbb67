package unnamed;

import java.io.File;
import java.util.Set;

/**
 * Kind 0 opens the store's file and registers it as active. Any other kind returns the coordinator
 * of the connection already held in lazyConnection.
 */
public final class DataStoreProvider implements LazyValue {
    public final int kind;
    public final VersionedStore store;

    public DataStoreProvider(VersionedStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object getValue() {
        try {
            switch (this.kind) {
                case 0: {
                    FileStorage storage = this.store.storage;
                    // The canonical path lets relative paths and aliases of one file map to the
                    // same registry key.
                    File canonicalFile = ((File) storage.fileSource.run()).getCanonicalFile();
                    // Only one active store may be bound to a given file.
                    synchronized (FileStorage.activePathsLock) {
                        String absolutePath = canonicalFile.getAbsolutePath();
                        Set activeFiles = FileStorage.activePaths;
                        // The check and the add happen under FileStorage.activePathsLock, so when two
                        // callers race on one path, the second always throws.
                        if (activeFiles.contains(absolutePath)) {
                            String message = "There are multiple DataStores active for the same file: " + absolutePath
                                    + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).";
                            throw new IllegalStateException(message);
                        }
                        activeFiles.add(absolutePath);
                    }
                    return new StoreConnection(canonicalFile, storage.coordinators.create(canonicalFile), new FileAction(8, canonicalFile));
                }
                default:
                    return ((StoreConnection) this.store.lazyConnection.getValue()).coordinator;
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
