/*
 * Sets the app up in onCreate: attaches the shared-preferences plugin, builds the wrappers around
 * the messenger, wires the process-text and restoration method channels to their handlers, and
 * loads restoration data from the saved bundle. onSaveInstanceState writes that data back under
 * the same key, and onActivityResult hands results to the text processor, so the lifecycle methods
 * share the restoration channel and the processor.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher activity. It sets the app going as the Flutter engine does when the app opens: the
 * engine's messenger, the shared-preferences plugin, and the system channels.
 */
class MainActivity : Activity() {
    val messenger = MessengerClient()
    val viewController = ViewHostController()
    private val textProcessor = TextProcessor(this)
    private val restoration = RestoreDataChannel(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SharedPreferencesPlugin().onAttachedToEngine(EngineBinding(applicationContext))
        MultiRoleWrapper(messenger, 25).delegate = viewController
        MultiRoleWrapper(messenger, 23)
        // Both method channels below are set up on this transport, so it has to be built before
        // them.
        val transport: MessageTransport = MultiRoleWrapper(0, messenger)
        MultiRoleWrapper(transport)
        MethodBridge(transport, "flutter/processtext", ChannelCodec).setHandler(MultiRoleWrapper(27, ChannelHandler(textProcessor)))
        MethodBridge(transport, "flutter/restoration", ChannelCodec).setHandler(MultiRoleWrapper(0, restoration))
        // This runs after the restoration handler is set. When the activity is not being recreated
        // the bundle is null, so null is passed.
        restoration.setRestorationData(savedInstanceState?.getByteArray("restoration"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putByteArray("restoration", restoration.data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        textProcessor.onActivityResult(requestCode, resultCode, data)
}
