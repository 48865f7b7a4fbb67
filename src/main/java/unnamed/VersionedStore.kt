package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/**
 * The store of one preferences map in a file. storage is its file storage; lazyConnection
 * lazily opens the connection to the file (DataStoreProvider kind 0) on first use.
 */
class VersionedStore(file: File) : TaskRunner {
    @JvmField val storage = FileStorage(file)

    /**
     * by lazy is synchronized by default, so the connection opens once, on first access.
     */
    private val connection by lazy { DataStoreProvider(this, 0).getValue() as StoreConnection }

    /**
     * This shares the same lazy, so it never opens a second connection.
     */
    @JvmField val lazyConnection = LazyValue { connection }

    /** The coordinator of the open connection, which counts the writes. */
    fun versionSource() = DataStoreProvider(this, 1).getValue() as FileCoordinator

    /** The file's decoded content, StoredContent(true) while the file does not exist. */
    fun readValue(completion: Continuation<*>): Any? =
        CameraSuspendLambda(FileContentLoader(connection.file), null, 1).invoke(completion)

    /** Replaces the file's content with values and counts the write. */
    fun write(values: Map<String, Any?>) {
        // This rewrites the whole file with the full map. The LinkedHashMap copy keeps insertion
        // order in the stored object.
        ObjectOutputStream(FileOutputStream(connection.file)).use { it.writeObject(LinkedHashMap(values)) }
        // The write is counted only after the file is written. A write that throws leaves the
        // version unchanged.
        connection.coordinator.incrementVersion()
    }

    /** Runs transform as an edit of the stored map. */
    override suspend fun run(transform: BinaryFunction): Any? = edit(this, transform)

    companion object {
        /**
         * Reads the file into a VersionedValue tagged with the current version. The store has one
         * process and nothing to lock, so locked changes nothing.
         */
        fun readState(store: VersionedStore, locked: Boolean, completion: Continuation<*>): ReadState {
            val value = store.readValue(completion)
            // StoredContent is a data class, so its hash follows missing and values, and equal
            // content gives an equal hash.
            return VersionedValue(value, value.hashCode(), store.versionSource().currentVersion())
        }
    }
}

/** A lazily computed value. */
fun interface LazyValue {
    fun getValue(): Any?
}

/** Runs a transform over the store's data. */
interface TaskRunner {
    suspend fun run(transform: BinaryFunction): Any?
}

/**
 * The file storage: fileSource gives the file, coordinators.create(file) makes its coordinator.
 * activePaths holds the canonical paths of the open stores and is guarded by activePathsLock.
 */
class FileStorage(file: File) {
    @JvmField val coordinators = FileCoordinator
    @JvmField val fileSource = FileAction(0, file)

    companion object {
        // These are static, so the open paths are shared by every FileStorage in the process.
        @JvmField val activePaths = HashSet<String>()
        @JvmField val activePathsLock = Any()
    }
}

/** The open connection to file; coordinator counts its writes, onClose frees the path. */
class StoreConnection(val file: File, @JvmField val coordinator: FileCoordinator, private val onClose: FileAction) {
    fun close() {
        onClose.run()
    }
}

/** The coordinator of one file: its version counts the writes made to it. */
class FileCoordinator(val file: File) {
    /**
     * The version starts at 0 and each write adds 1, so after three writes currentVersion is 3.
     */
    private val version = AtomicInteger()

    fun currentVersion() = version.get()

    fun incrementVersion() = version.incrementAndGet()

    companion object {
        fun create(file: File) = FileCoordinator(file)
    }
}

/** An action on file picked by kind: 8 frees its path among the open stores, any other gives the file. */
class FileAction(val kind: Int, val file: File) {
    fun run(): Any = when (kind) {
        // This returns whether the path was present. The key is file.absolutePath.
        8 -> synchronized(FileStorage.activePathsLock) { FileStorage.activePaths.remove(file.absolutePath) }
        else -> file
    }
}
