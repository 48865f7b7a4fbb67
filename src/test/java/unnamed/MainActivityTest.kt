/*
 * Checks that starting MainActivity registers handlers for exactly five platform channels and
 * installs the shared-preferences plugin as the registered API. One call goes to each channel and
 * each reply is kept by channel name, so the reply keys can be compared with the messenger's
 * handler map.
 */
package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startSetsUpEveryChannelAndRegistersThePlugin() {
        SharedPreferencesApiRegistrar().register(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = LinkedHashMap<String, ByteBuffer?>()
        // Replies are stored by channel, so a later reply on the same channel would overwrite an
        // earlier one.
        fun send(channel: String, method: String, args: Any?) = activity.messenger.sendBufferWithReply(
            channel, ChannelCodec.encodeMethodCall(ChannelCall(method, args))) { replies[channel] = it }

        send("flutter/platform_views_2", "dispose", 4)
        send("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "basic"))
        send("flutter/keyboard", "getKeyboardState", null)
        send("flutter/processtext", "ProcessText.queryTextActions", null)
        send("flutter/restoration", "put", byteArrayOf(9))

        // Every one of the five calls was answered, and the messenger has handlers for exactly
        // these channels.
        assertEquals(replies.keys, activity.messenger.handlers.keys)
        // Each channel's handler answered: dispose and put with null, the query with no activities,
        // the cursor and keyboard calls, which have no method here, with notImplemented (no bytes).
        assertEquals(5, replies.size)
        assertEquals(null, ChannelCodec.decodeEnvelope(replies["flutter/platform_views_2"]!!))
        // No activity handles PROCESS_TEXT here, so the query answers with an empty map.
        assertEquals(emptyMap<String, String>(), ChannelCodec.decodeEnvelope(replies["flutter/processtext"]!!))
        assertEquals(null, ChannelCodec.decodeEnvelope(replies["flutter/restoration"]!!))
        assertEquals(null, replies["flutter/mousecursor"])
        assertEquals(null, replies["flutter/keyboard"])
        assertTrue(SharedPreferencesApiRegistrar.api is SharedPreferencesPlugin)
    }
}
