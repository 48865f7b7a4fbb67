/*
 * Robolectric tests that pin down, through their assertions, how MultiRoleWrapper and
 * TypeDispatcher behave in each role and kind: emoji input wrapping, profile-install logging,
 * encoder tables, Play services task completion, list-preference summaries and small adapter
 * roles. Each test builds its collaborators directly, drives them and checks returned values,
 * logged lines or replies recorded in a list.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.util.Log
import androidx.preference.ListPreference
import com.google.android.gms.common.api.Status
import com.offerlak.shops.R
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    /**
     * One kind-0 TypeDispatcher shared by the tests; other kinds are built where needed, as with
     * TypeDispatcher(21).
     */
    private val td = TypeDispatcher(0)
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Test fun emojiInput() {
        var n = 0
        // The view callback counts its calls in n; the test expects exactly one, made only when
        // enabling after loading has finished.
        val w = MultiRoleWrapper(EditableView { n++ })
        val reg = EmojiRegistry.get()
        // cb is put both on the watcher and in the registry, so the test can see whether a state
        // change unregisters it.
        val cb = object : InitCallback {}
        (w.delegate as EmojiEditHelper).helper.watcher.initCallback = cb
        reg.initCallbacks.add(cb)
        w.setEnabledState(true) // same state
        assertTrue(cb in reg.initCallbacks)
        // Disabling and then re-enabling while loading is expected to take cb out of the registry.
        w.setEnabledState(false)
        w.setEnabledState(true) // still loading
        assertFalse(cb in reg.initCallbacks)
        w.setEnabledState(false)
        // With loading finished, enabling is expected to call the view callback right away.
        reg.loadState = EmojiRegistry.LOADED
        w.setEnabledState(true)
        assertEquals(1, n)
        // Text key listeners are wrapped once; rewrapping returns the same wrapper, while a
        // DigitsKeyListener and null pass through unchanged.
        val k = w.wrapKeyListener(TextKeyListener.getInstance())
        assertTrue(k is EmojiKeyListenerWrapper && w.wrapKeyListener(k) === k)
        val d = DigitsKeyListener.getInstance("01")
        assertSame(d, w.wrapKeyListener(d))
        assertNull(w.wrapKeyListener(null))
    }

    @Test fun profileInstallLog() {
        val e = Exception("disk")
        // Result code 7 is expected to log at error level with the throwable, code 1 at debug
        // level without it.
        td.logResult(7, e)
        td.logResult(1, e)
        td.logDiagnosticCompressed()
        assertEquals(
            listOf(Triple(Log.ERROR, "RESULT_IO_EXCEPTION", e), Triple(Log.DEBUG, "RESULT_INSTALL_SUCCESS", null),
                Triple(Log.DEBUG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED", null)),
            ShadowLog.getLogsForTag("ProfileInstaller").map { Triple(it.type, it.msg, it.throwable) })
    }

    @Test fun encoderTables() {
        // Collects each class-to-encoder pair that configure registers; a later registration for
        // the same class overwrites the earlier one.
        fun table(d: TypeDispatcher) = HashMap<Class<*>, Any>().also { m -> d.configure { c, e -> m[c] = e } }
        val first = table(TypeDispatcher.KIND_1)
        val second = table(TypeDispatcher.KIND_2)
        // KIND_1 registers 20 classes sharing 10 distinct encoders; KIND_2 registers 200 classes.
        assertEquals(listOf(20, 10, 200), listOf(first.size, first.values.toSet().size, second.size))
        assertSame(t5.a, first[q6::class.java])
        assertSame(v92.a, second[fo2::class.java])
    }

    @Test fun playServices() {
        val ok = TaskCompletion()
        // Status code 0 is a success, so the task completes with the given true.
        BooleanStatusCallback(true, ok).onStatus(Status(0))
        assertEquals(true, ok.task.result)
        val bad = TaskCompletion()
        val st = Status(8)
        // Code 8 is a failure, so TaskResults stores a StatusException holding this same Status
        // object.
        BooleanStatusCallback(true, bad).onStatus(st)
        assertSame(st, (bad.task.failure as TaskResults.StatusException).status)
        val bundle = Bundle()
        // A plain Bundle becomes the result; one with a google.messenger entry completes with
        // null.
        assertSame(bundle, td.then(bundle).result)
        val none = td.then(Bundle().apply { putString("google.messenger", "m") })
        assertTrue(none.complete && none.result == null)
        // Worked cases: remote 3 and local 2 select remote (1), remote 0 and local 2 select local
        // (-1), both 0 select nothing (0).
        fun pick(r: Int, l: Int) = td.selectModule(ctx, "m", object : ModuleVersions {
            override fun getRemoteVersion(c: Context?, m: String?, s: Boolean) = r
            override fun getLocalVersion(c: Context?, m: String?) = l
        }).selection
        assertEquals(listOf(1, -1, 0), listOf(pick(3, 2), pick(0, 2), pick(0, 0)))
        val ex = Executor {}
        // create takes the executor registered under the Lightweight qualifier.
        assertSame(ex, (td.create(InstanceContainer().apply { instances[QualifiedType(Lightweight::class.java, Executor::class.java)] = ex }) as LightweightRunner).executor)
        assertNotSame((td.get() as SerialRunner).executor, (td.get() as SerialRunner).executor)
        assertSame(td.getOrCreate(ctx), td.getOrCreate(ctx))
    }

    @Test fun listPreferenceSummary() {
        val pref = ListPreference(ctx).apply { setEntries(arrayOf("Small", "Large")) }
        assertEquals(ctx.getString(R.string.not_set), td.getSummary(pref))
        pref.setValueIndex(1)
        assertEquals("Large", td.getSummary(pref))
    }

    @Test fun smallRoles() {
        val out = mutableListOf<Any?>()
        // The holder's completer gets a reply that records successes and error messages in out, in
        // call order.
        val h = MultiRoleWrapper(0, TaggedHandler(0, ctx)).get() as PipelineHolder
        h.completer.reply = object : ChannelReply {
            override fun success(r: Any?) { out += r }
            override fun error(c: String, m: String?, d: Any?) { out += m }
            override fun notImplemented() {}
        }
        MultiRoleWrapper(12, h).onSuccess("x")
        // Kind 0 routes setException to CompletionBridge.fail, which records the message "gone".
        MultiRoleWrapper(0, h).setException(Exception("gone"))
        val sink = object : ResultSink {
            override fun accept(v: Any?) { out += v ?: error("none") }
            override fun fail(t: Throwable?) { out += t?.message }
        }
        // Null makes accept throw from error("none"); the expected list shows that exception
        // passed on to fail.
        MultiRoleWrapper(14, sink).apply { onSuccess("y"); onSuccess(null); onFailure(Exception("lost")) }
        MultiRoleWrapper(0, ReleasableHandle { out += "closed" }).onFailure(Exception())
        assertEquals(listOf(null, "gone", "y", "none", "lost", "closed"), out)
        val req = Request()
        assertSame(req, MultiRoleWrapper(0, RequestHandler { it }).handleRequest(req))
        val scope = object : ScopeContext {}
        assertSame(scope, MultiRoleWrapper(scope).scopeContext)
        assertSame(MultiRoleWrapper.getInstance(), MultiRoleWrapper.getInstance())
        // Only digits, '#' and '*' are expected to count as dial characters.
        assertEquals("7#*", "7#*a".filter { MultiRoleWrapper.isDialChar(it.code) })
        assertEquals("[Result: <Value: 5>]", MultiRoleWrapper(18, 5).toString())
        val b = byteArrayOf(1, 2, 3, 4, 5)
        // Copies three bytes starting at index 2.
        assertArrayEquals(byteArrayOf(3, 4, 5), td.copyBytes(b, 2, 3))
        assertSame(b, td.apply(b))
        // A second initInstance is expected to keep the first instance.
        TypeDispatcher.initInstance()
        val first = TypeDispatcher.sInstance
        TypeDispatcher.initInstance()
        assertSame(first, TypeDispatcher.sInstance)
        assertEquals(listOf(2, "SharingStarted.Lazily"), listOf(td.version, TypeDispatcher(21).toString()))
        assertThrows(NullPointerException::class.java) { td.writeTo(null, null) }
    }
}
