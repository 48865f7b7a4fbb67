package unnamed

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.ObjectInputStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The decoded content of a store file: its typed values by key. missing is true for the empty
 * content of a file that does not exist.
 */
data class StoredContent(val missing: Boolean, val values: Map<String, Any?> = emptyMap())

/** What CameraSuspendLambda case 1 loads: the store's file. */
class FileContentLoader(val file: File)

/** The file format: one serialized map, so each value keeps its type. */
object ContentDecoder {
    @Suppress("UNCHECKED_CAST")
    fun decode(input: InputStream) = StoredContent(false, ObjectInputStream(input).readObject() as Map<String, Any?>)
}

object FileErrors {
    /** A file that exists but cannot be read, reported with its folder. */
    fun forParent(parent: String?, cause: FileNotFoundException) =
        FileNotFoundException("Cannot read the store file in $parent: ${cause.message}").apply { initCause(cause) }
}

/**
 * There is one store per file in the process. Every access must go through synchronized(stores).
 */
private val stores = HashMap<File, VersionedStore>()

/** The app's preferences store, one per file. */
val Context.dataStore: VersionedStore
    get() {
        // This file name fixes where the data lives. Changing it starts from an empty store.
        val file = File(filesDir, "FlutterSharedPreferences.store")
        return synchronized(stores) { stores.getOrPut(file) { VersionedStore(file) } }
    }

/** Reads the stored map, lets transform change it and writes it back; gives the new map. */
suspend fun edit(store: VersionedStore, transform: BinaryFunction): Map<String, Any?> =
    suspendCoroutineUninterceptedOrReturn { completion ->
        val values = LinkedHashMap((store.readValue(completion) as StoredContent).values)
        // transform changes values in place, and its return value is ignored.
        transform.invoke(values, completion)
        // The write happens only after transform returns. If transform throws, nothing is written.
        store.write(values)
        values
    }

/** The preferences of the app's context. */
class Store(val context: Context) {
    /** The stored entries among keys. */
    suspend fun collect(keys: List<String>): Map<String, Any?> =
        suspendCoroutineUninterceptedOrReturn { completion ->
            (context.dataStore.readValue(completion) as StoredContent).values.filterKeys { it in keys }
        }
}
