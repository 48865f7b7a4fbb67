/*
 * Tests a file-backed, versioned preferences store under Robolectric. Cases cover one active store
 * per canonical file, versioned reads and read failures, file loading, merging of state updates by
 * version, edits and queries through Store, running every clean-up job, and a suspend lock.
 * Suspend lambdas are invoked with a no-op continuation so their immediate result can be read.
 * `put` writes one value by running `edit` with a function that mutates the map it is given. Files
 * live in a TemporaryFolder, so each test starts with none.
 */
package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.io.StreamCorruptedException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileStoreTest {
    @get:Rule val tmp = TemporaryFolder()

    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    private fun put(store: VersionedStore, key: String, value: Any?) = runBlocking {
        // The function gets the mutable preferences map as its first argument and stores the value
        // under the key.
        edit(store, object : BinaryFunction {
            override fun invoke(p1: Any?, p2: Any?) = (p1 as MutableMap<String, Any?>).put(key, value)
        })
    }

    @Test
    fun openBindsOneStorePerFile() {
        val file = File(tmp.root, "a")
        val store = VersionedStore(file)
        val connection = DataStoreProvider(store, 0).getValue() as StoreConnection
        // The connection is bound to the canonical form of the store's path.
        assertEquals(file.canonicalFile, connection.file)
        tmp.newFolder("sub")
        // "sub/../a" resolves to the same canonical file, which is why the folder must exist. A
        // second store on it is refused while the first connection is open.
        val alias = VersionedStore(File(tmp.root, "sub/../a"))
        val e = assertThrows(IllegalStateException::class.java) { DataStoreProvider(alias, 0).getValue() }
        assertTrue(e.message!!.startsWith("There are multiple DataStores active for the same file: ${file.canonicalPath}."))
        connection.close()
        // Once the first connection is closed, the alias may open, and this provider returns its
        // connection's coordinator.
        val coordinator = DataStoreProvider(alias, 1).getValue()
        assertSame((alias.lazyConnection.getValue() as StoreConnection).coordinator, coordinator)
    }

    @Test
    fun readsWithVersion() {
        val file = File(tmp.root, "s")
        val store = VersionedStore(file)
        put(store, "n", 5L)
        val content = StoredContent(false, mapOf("n" to 5L))
        val read = BooleanResultSuspendLambda(store, 7, null, 0).invoke(false, done) as ReadOutcome
        // After one put, the read reports flag false, the written content and version 1.
        assertFalse(read.flag)
        assertEquals(content, (read.state as VersionedValue).value)
        assertEquals(1, read.state.version)
        for (flag in listOf(true, false)) {
            val value = BooleanResultSuspendLambda(store, 7, null, 1).invoke(flag, done) as VersionedValue
            assertEquals(content, value.value)
            assertEquals(content.hashCode(), value.hash)
            // With flag true the version comes from the store (1), otherwise from the lambda's 7.
            // The hash is the content's hashCode.
            assertEquals(if (flag) 1 else 7, value.version)
        }
        file.writeText("corrupt")
        for (flag in listOf(true, false)) {
            val failed = BooleanResultSuspendLambda(store, 7, null, 0).invoke(flag, done) as ReadOutcome
            assertEquals(flag, failed.flag)
            // Unreadable bytes give a ReadFailure that holds the exception, not a thrown error.
            // The flag is echoed and the version follows the same rule as above.
            assertTrue((failed.state as ReadFailure).throwable is StreamCorruptedException)
            assertEquals(if (flag) 1 else 7, failed.state.version)
        }
        val camera = CameraSuspendLambda(store, null, 0).invoke(done) as ReadOutcome
        assertTrue(camera.flag)
        assertEquals(1, (camera.state as ReadFailure).version)
    }

    @Test
    fun loadsFileContent() {
        val load = { file: File -> CameraSuspendLambda(FileContentLoader(file), null, 1).invoke(done) }
        // A missing file loads as empty StoredContent(true), not as an error.
        assertEquals(StoredContent(true), load(File(tmp.root, "missing")))
        val folder = tmp.newFolder("d")
        // For a directory, a FileNotFoundException is thrown whose message contains the path and
        // whose cause is another FileNotFoundException.
        val e = assertThrows(FileNotFoundException::class.java) { load(folder) }
        assertTrue(e.message!!.contains(tmp.root.path))
        assertTrue(e.cause is FileNotFoundException)
        assertThrows(StreamCorruptedException::class.java) { load(tmp.newFile("bad").apply { writeText("corrupt") }) }
    }

    @Test
    fun mergesStates() {
        val cell = MultiRoleWrapper(10)
        // The state starts as Uninitialized, and a read failure replaces it.
        assertSame(Uninitialized, cell.currentState)
        val failure = ReadFailure(Exception(), 9)
        cell.mergeUpdate(failure)
        assertSame(failure, cell.currentState)
        val v3 = VersionedValue("a", 1, 3)
        cell.mergeUpdate(v3)
        // The same version with a different value is ignored, and so is a lower version, so v3
        // stays.
        cell.mergeUpdate(VersionedValue("b", 2, 3))
        cell.mergeUpdate(VersionedValue("c", 3, 2))
        assertSame(v3, cell.currentState)
        val v4 = VersionedValue("d", 4, 4)
        cell.mergeUpdate(v4)
        assertSame(v4, cell.currentState)
        val closed = FinalState(Exception())
        // A FinalState stays put: a later failure does not replace it.
        cell.mergeUpdate(closed)
        cell.mergeUpdate(failure)
        assertSame(closed, cell.currentState)
        val odd = MultiRoleWrapper(10)
        odd.mergeUpdate(UnexpectedState)
        // After UnexpectedState, any versioned update throws.
        val e = assertThrows(IllegalStateException::class.java) { odd.mergeUpdate(v4) }
        assertTrue(e.message!!.startsWith("This is a bug in DataStore."))
    }

    @Test
    fun editsAndQueriesPreferences() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Covers every stored type: Long, String, Boolean, Double and a string list.
        val values = mapOf("a" to 1L, "b" to "x", "c" to true, "d" to 2.5, "e" to listOf("p", "q"))
        for ((key, value) in values) put(context.dataStore, key, value)
        val store = Store(context)
        // Returns only the requested keys of the expected types that exist, so the unknown "z" is
        // left out.
        assertEquals(mapOf("a" to 1L, "c" to true), LoadContinuation(store, listOf("a", "c", "z"), 1).run())
        assertEquals(listOf("b", "e"), LoadContinuation(store, listOf("e", "b"), 2).run())
        // Removes "a" and "d", as the reread file shows.
        LoadContinuation(store, listOf("a", "d"), 0).run()
        (context.dataStore.lazyConnection.getValue() as StoreConnection).close()
        // Reads the file directly, after closing the connection, to see what was persisted.
        val reread = VersionedStore(File(context.filesDir, "FlutterSharedPreferences.store")).readValue(done)
        assertEquals(StoredContent(false, values - "a" - "d"), reread)
    }

    @Test
    fun runsEveryCleanUp() {
        val ran = ArrayList<Int>()
        val first = IllegalStateException("1")
        val second = IllegalArgumentException("2")
        val jobs = listOf<suspend () -> Any?>({ ran.add(0) }, { ran.add(1); throw first }, { ran.add(2); throw second })
        val e = assertThrows(IllegalStateException::class.java) {
            // The job that succeeds and both failing jobs all run. The first exception is thrown
            // and the second is attached to it as suppressed.
            runBlocking { ParallelRunner.collectAll(jobs, VersionedStore(File(tmp.root, "c"))) }
        }
        assertSame(first, e)
        assertEquals(listOf(second), e.suppressed.toList())
        assertEquals(listOf(0, 1, 2), ran)
    }

    @Test
    fun lockWaitsForItsHandle() = runBlocking {
        val shared = SharedLock()
        val handle = shared.acquire()
        val second = async { shared.acquire() }
        yield()
        // The second acquire stays suspended while the first handle is open, and completes once it
        // is closed.
        assertFalse(second.isCompleted)
        handle.close()
        second.await().close()
    }

    @Test
    fun buildsCompositeLookup() {
        val lookup = MultiRoleWrapper(1).delegate as CompositeInfoLookup
        assertEquals(listOf(MessageInfoSource.DEFAULT, MultiRoleWrapper.sharedPlaceholder), lookup.delegates.toList())
    }
}
