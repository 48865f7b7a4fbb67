package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import java.util.Locale

/**
 * Call handler of the platform-views (tag 26) and mouse-cursor (tag 23) channels, for [target], the
 * MultiRoleWrapper that set up the channel. Only "dispose" on platform views has a method to call.
 */
class TaggedHandler(@JvmField val tag: Int, @JvmField val target: Any?) : CallHandler {
    override fun onMethodCall(call: ChannelCall, result: ReplyTarget) {
        // The cast holds because MethodBridge always passes a ChannelReply.
        val reply = result as ChannelReply
        // The arguments must be an Int view id. Every other tag or method, including all
        // mouse-cursor calls, answers notImplemented.
        if (tag == 26 && call.method == "dispose") {
            (target as MultiRoleWrapper).disposeView(call.arguments as Int)
            reply.success(null)
        } else {
            reply.notImplemented()
        }
    }
}

/**
 * The process-text channel's state, holding its [processor]; as the keyboard channel's call handler
 * (processor: the keyboard's MultiRoleWrapper, which has no keyboard method) it answers notImplemented.
 */
class ChannelHandler(@JvmField val processor: Any?) : CallHandler {
    override fun onMethodCall(call: ChannelCall, result: ReplyTarget) = (result as ChannelReply).notImplemented()
}

/** Runs the activities that process text, started from [activity]; null when no activity is attached. */
class TextProcessor(private val activity: Activity?) {
    private val requests = HashMap<Int, ChannelReply>()
    private var lastRequest = 0

    /**
     * Reading host without an activity throws IllegalStateException.
     */
    private val host get() = activity ?: throw IllegalStateException("Plugin not bound to an Activity")

    private fun resolveInfos() = host.packageManager.queryIntentActivities(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain"), 0)

    /** The activities that process text: activity name to label. */
    fun queryActions(): HashMap<String, String> =
        resolveInfos().associateTo(HashMap()) { it.activityInfo.name to it.loadLabel(host.packageManager).toString() }

    /** Starts activity [id] on [text]; [reply] gets the text it returns (null when cancelled). */
    fun process(id: String, text: String, readOnly: Boolean, reply: ChannelReply) {
        // When the activity is missing, the reply gets an error and nothing is stored.
        val info = resolveInfos().find { it.activityInfo.name == id }?.activityInfo
            ?: return reply.error("error", "Text processing activity not found", null)
        // Request codes start at 1 and rise by one per call. The reply is stored before the start,
        // so any result can find it.
        requests[++lastRequest] = reply
        host.startActivityForResult(
            Intent(Intent.ACTION_PROCESS_TEXT).setClassName(info.packageName, info.name).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, readOnly),
            lastRequest
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // remove answers each reply once and ignores unknown or repeated codes. Any code but
        // RESULT_OK gives null.
        requests.remove(requestCode)?.success(if (resultCode == Activity.RESULT_OK) data?.getStringExtra(Intent.EXTRA_PROCESS_TEXT) else null)
    }
}

/**
 * The restoration channel's state: the framework's restoration [data], and the "get" kept in
 * [pendingReply] while the engine [waitsForData] and has none yet.
 */
class RestoreDataChannel(@JvmField val waitsForData: Boolean) {
    @JvmField var data: ByteArray? = null
    @JvmField var dataRequested = false
    @JvmField var engineHasData = false
    @JvmField var pendingReply: ChannelReply? = null

    /** The engine's restoration data has arrived: a kept "get" is answered with it. */
    fun setRestorationData(bytes: ByteArray?) {
        // This is set even when bytes is null, so a null restoration still counts as arrived.
        engineHasData = true
        data = bytes
        // The reply gets {"enabled": true, "data": bytes}, and clearing pendingReply keeps it from
        // being answered twice.
        pendingReply?.success(pack(bytes))
        pendingReply = null
    }

    companion object {
        @JvmStatic
        fun pack(data: ByteArray?): HashMap<String, Any?> = hashMapOf("enabled" to true, "data" to data)
    }
}

/** The platform views by id, and the ids whose removal is pending. */
class ViewHostController {
    @JvmField val views = SparseArray<View>()
    @JvmField val pendingRemovals = HashSet<Int>()
}

object ViewCleanup {
    /** Removes view [viewId] from [controller]'s views and releases it from its parent. */
    @JvmStatic
    fun run(controller: ViewHostController, viewId: Int) {
        // An unknown id gives null here, and view.parent then throws.
        val view = controller.views[viewId]
        controller.views.remove(viewId)
        (view.parent as? ViewGroup)?.removeView(view)
    }
}

/** Reads the app's strings of [context] in a given locale. */
class LocalizedStrings(@JvmField val context: Context) {
    companion object {
        /** A locale from a tag such as "fr", "fr-CA" or "fr_CA". */
        @JvmStatic
        fun parseLocale(tag: String): Locale = Locale.forLanguageTag(tag.replace('_', '-'))
    }
}
