/*
 * Drives the app's platform channels end to end under Robolectric. It encodes method calls with
 * ChannelCodec, sends them through the activity's messenger or a wrapper around it, and decodes
 * the reply bytes. `call` collects replies into a list as they arrive, so an empty list means the
 * handler has not answered yet. `answer` requires exactly one non-null reply and decodes it, and
 * an error envelope surfaces as ChannelException. Tests cover echoing codec types, platform-view
 * disposal, process-text queries and results, restoration data across recreation, and
 * locale-specific string lookup.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class EngineChannelsTest {
    /**
     * Lazy, so tests that use `activity` share one set-up MainActivity. The restoration test
     * builds its own controller so it can recreate the activity.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val codec = ChannelCodec

    /** Sends a method call as the Dart side does; gives the replies received so far (null: notImplemented). */
    private fun call(channel: String, method: String, args: Any? = null, via: MessageTransport = activity.messenger): List<ByteBuffer?> {
        val replies = mutableListOf<ByteBuffer?>()
        // The list is returned as soon as sending returns, so it holds only replies given
        // synchronously. Later replies are appended to the same list.
        via.sendBufferWithReply(channel, codec.encodeMethodCall(ChannelCall(method, args))) { replies.add(it) }
        return replies
    }

    private fun answer(channel: String, method: String, args: Any? = null, via: MessageTransport = activity.messenger) =
        codec.decodeEnvelope(call(channel, method, args, via).single()!!)

    @Test
    fun methodCallsPassThroughTheMessengerRole() {
        val wrapper = MultiRoleWrapper(0, activity.messenger)
        // The handler replies with the raw message bytes, so decoding the reply as a method call
        // yields the original call.
        wrapper.registerHandlerOnQueue("test/echo", { message, reply -> reply.reply(message) }, wrapper.createTaskQueue(QueueOptions()))
        val args = mapOf("a" to listOf(null, true, 3, 4L, 2.5, "é", byteArrayOf(7)))
        val echoed = codec.decodeMethodCall(call("test/echo", "echo", args, wrapper).single()!!)
        assertEquals("echo", echoed.method)
        val list = (echoed.arguments as Map<*, *>)["a"] as List<*>
        // The byte array is compared on its own because list equality compares arrays by identity.
        assertEquals(args["a"]!!.dropLast(1), list.dropLast(1))
        assertArrayEquals(byteArrayOf(7), list.last() as ByteArray)

        MethodBridge(wrapper, "test/dispatcher", codec).setHandler(TypeDispatcher(1))
        // The dispatcher answers with a success value of null.
        assertNull(answer("test/dispatcher", "anything", listOf(1), wrapper))
        // Sent without a reply callback, yet the stored data shows up in the following get.
        wrapper.sendBuffer("flutter/restoration", codec.encodeMethodCall(ChannelCall("put", byteArrayOf(5))))
        assertArrayEquals(byteArrayOf(5), (answer("flutter/restoration", "get", null, wrapper) as Map<*, *>)["data"] as ByteArray)
        // A single null reply buffer means notImplemented.
        assertEquals(listOf(null), call("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "click"), wrapper))
        assertEquals(listOf(null), call("flutter/keyboard", "getKeyboardState", null, wrapper))
    }

    @Test
    fun disposeReleasesAKnownViewAndLogsAnUnknownId() {
        val views = activity.viewController.views
        val parent = FrameLayout(activity)
        val view = View(activity).also { parent.addView(it) }
        val other = View(activity)
        views.put(7, view)
        views.put(9, other)
        // Preloads ids 7 and 8, to check that dispose clears a pending id whether or not its view
        // is known.
        activity.viewController.pendingRemovals.addAll(listOf(7, 8))

        assertNull(answer("flutter/platform_views_2", "dispose", 7))
        assertNull(views[7])
        // Disposing also detaches the view from its parent.
        assertNull(view.parent)
        assertEquals(setOf(8), activity.viewController.pendingRemovals)

        // For unknown id 8, the pending id is cleared, the view map is untouched and a message is
        // logged.
        assertNull(answer("flutter/platform_views_2", "dispose", 8))
        assertTrue(activity.viewController.pendingRemovals.isEmpty())
        assertEquals(1, views.size())
        assertSame(other, views[9])
        assertEquals("Disposing unknown platform view with id: 8", ShadowLog.getLogsForTag("PlatformViewsController2").single().msg)
        assertEquals(listOf(null), call("flutter/platform_views_2", "create", 3))
    }

    @Test
    fun processTextQueriesStartsAndAnswersWithTheReturnedText() {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example"; name = "com.example.Upper" }
            nonLocalizedLabel = "Upper"
        }
        // Makes one activity resolvable for a plain-text PROCESS_TEXT intent.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), info)
        // The query answers with a map from activity class name to label.
        assertEquals(mapOf("com.example.Upper" to "Upper"), answer("flutter/processtext", "ProcessText.queryTextActions"))

        // Arguments are the activity class name, the text and the read-only flag.
        val replies = call("flutter/processtext", "ProcessText.processTextAction", listOf("com.example.Upper", "abc", true))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.example.Upper", started.intent.component!!.className)
        assertEquals("abc", started.intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT))
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, false))
        // No reply is sent until the started activity returns a result.
        assertTrue(replies.isEmpty())
        // An OK result carrying EXTRA_PROCESS_TEXT completes the pending reply with that text.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_PROCESS_TEXT, "ABC"))
        assertEquals("ABC", codec.decodeEnvelope(replies.single()!!))
        assertEquals(listOf(null), call("flutter/processtext", "ProcessText.other"))

        // Replaces the channel's handler with a processor that has no activity, so the action
        // fails with an error reply.
        MethodBridge(activity.messenger, "flutter/processtext", codec).setHandler(MultiRoleWrapper(27, ChannelHandler(TextProcessor(null))))
        val error = assertThrows(ChannelException::class.java) {
            answer("flutter/processtext", "ProcessText.processTextAction", listOf("com.example.Upper", "abc", false))
        }
        assertEquals("error", error.code)
        assertEquals("Plugin not bound to an Activity", error.message)
    }

    @Test
    fun restorationKeepsDataOverRecreationAndAnswersAWaitingGetWhenDataArrives() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = controller.get()
        val first = answer("flutter/restoration", "get", null, started.messenger) as Map<*, *>
        // A fresh activity reports restoration as enabled with no data yet.
        assertEquals(true, first["enabled"])
        assertNull(first["data"])
        assertNull(answer("flutter/restoration", "put", byteArrayOf(1, 2), started.messenger))
        // Recreation gives a new activity instance, but the data put earlier is still returned.
        val recreated = controller.recreate().get()
        assertNotSame(started, recreated)
        val got = answer("flutter/restoration", "get", null, recreated.messenger) as Map<*, *>
        assertEquals(true, got["enabled"])
        assertArrayEquals(byteArrayOf(1, 2), got["data"] as ByteArray)

        // Nothing is set, so a get must wait for data.
        val engine = RestoreDataChannel(true)
        MethodBridge(activity.messenger, "flutter/restoration", codec).setHandler(MultiRoleWrapper(0, engine))
        val replies = call("flutter/restoration", "get")
        // The get stays unanswered until setRestorationData supplies data, and then it is answered
        // with that data.
        assertTrue(replies.isEmpty())
        engine.setRestorationData(byteArrayOf(3))
        assertArrayEquals(byteArrayOf(3), (codec.decodeEnvelope(replies.single()!!) as Map<*, *>)["data"] as ByteArray)
    }

    @Test
    fun stringResourceIsReadInTheGivenLocale() {
        val strings = MultiRoleWrapper(0, LocalizedStrings(activity))
        // A null locale reads the default resources, and "fr_FR" reads the French ones.
        assertEquals("Not set", strings.getStringResource("not_set", null))
        assertEquals("Non défini", strings.getStringResource("not_set", "fr_FR"))
        // A resource name that does not exist yields null.
        assertNull(strings.getStringResource("no_such_string", "fr"))
    }
}
