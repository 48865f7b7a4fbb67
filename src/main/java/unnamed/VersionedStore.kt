package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

/** The file-backed store's Kotlin name. */
typealias VersionedStore = es

/**
 * The store of one preferences map in a file. W is its file storage; f0 lazily opens the
 * connection to the file (DataStoreProvider kind 0) on first use.
 */
class es(file: File) : TaskRunner {
    @JvmField val W = h10(file)

    private val connection by lazy { DataStoreProvider(this, 0).getValue() as k10 }

    @JvmField val f0 = q80 { connection }

    /** The coordinator of the open connection, which counts the writes. */
    fun versionSource() = DataStoreProvider(this, 1).getValue() as vb1

    /** The file's decoded content, StoredContent(true) while the file does not exist. */
    fun readValue(completion: Continuation<*>): Any? =
        CameraSuspendLambda(FileContentLoader(connection.file), null, 1).invoke(completion)

    /** Replaces the file's content with values and counts the write. */
    fun write(values: Map<String, Any?>) {
        ObjectOutputStream(FileOutputStream(connection.file)).use { it.writeObject(LinkedHashMap(values)) }
        connection.b.incrementVersion()
    }

    /** Runs transform as an edit of the stored map. */
    override suspend fun run(transform: BinaryFunction): Any? = edit(this, transform)

    companion object {
        /**
         * Reads the file into a VersionedValue tagged with the current version. The store has one
         * process and nothing to lock, so locked changes nothing.
         */
        fun readState(store: es, locked: Boolean, completion: Continuation<*>): ReadState {
            val value = store.readValue(completion)
            return VersionedValue(value, value.hashCode(), store.versionSource().currentVersion())
        }
    }
}

/** A lazily computed value. */
fun interface q80 {
    fun getValue(): Any?
}

/** Runs a transform over the store's data. */
interface TaskRunner {
    suspend fun run(transform: BinaryFunction): Any?
}

/**
 * The file storage: b gives the file, a.h(file) makes its coordinator. c holds the canonical
 * paths of the open stores and is guarded by d.
 */
class h10(file: File) {
    @JvmField val a = vb1
    @JvmField val b = p1(0, file)

    companion object {
        @JvmField val c = HashSet<String>()
        @JvmField val d = Any()
    }
}

/** The open connection to file; b is its coordinator, onClose frees the path. */
class k10(val file: File, @JvmField val b: vb1, private val onClose: p1) {
    fun close() {
        onClose.a()
    }
}

/** The coordinator of one file: its version counts the writes made to it. */
class vb1(val file: File) {
    private val version = AtomicInteger()

    fun currentVersion() = version.get()

    fun incrementVersion() = version.incrementAndGet()

    companion object {
        fun h(file: File) = vb1(file)
    }
}

/** An action on file picked by kind: 8 frees its path among the open stores, any other gives the file. */
class p1(val kind: Int, val file: File) {
    fun a(): Any = when (kind) {
        8 -> synchronized(h10.d) { h10.c.remove(file.absolutePath) }
        else -> file
    }
}
