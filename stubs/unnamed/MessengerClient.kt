// Stands in for the Flutter engine's binary messenger (its DartMessenger): it delivers each message
// sent on a channel to the handler registered for that channel and hands the handler's reply to the
// callback. The Dart side is whoever sends (the tests).
package unnamed

import java.nio.ByteBuffer

class MessengerClient : MessengerHost {
    val handlers = HashMap<String, IncomingHandler>()

    /** A channel with no handler is answered with null, as the engine does. */
    override fun sendBufferWithReply(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        val handler = handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
    }

    /** Handlers run on the sender's thread, whatever the queue. */
    override fun registerHandlerOnQueue(channel: String, handler: IncomingHandler?, queue: TaskQueueHandle?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun createTaskQueue(options: QueueOptions) = TaskQueueHandle()
}
