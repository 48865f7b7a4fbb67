package unnamed

import java.nio.ByteBuffer

/**
 * A binary messenger: sends messages on named channels and registers the handler that receives the
 * messages of a channel (a null handler unregisters it).
 */
interface MessageTransport {
    /**
     * This sends with no callback, so any reply is dropped.
     */
    fun sendBuffer(channel: String, message: ByteBuffer?) = sendBufferWithReply(channel, message, null)

    /**
     * A null callback means no reply is wanted.
     */
    fun sendBufferWithReply(channel: String, message: ByteBuffer?, callback: ReplyCallback?)

    /**
     * The handler is registered with no task queue.
     */
    fun registerHandler(channel: String, handler: IncomingHandler?) = registerHandlerOnQueue(channel, handler, null)

    fun registerHandlerOnQueue(channel: String, handler: IncomingHandler?, queue: TaskQueueHandle?)

    fun createTaskQueue(options: QueueOptions): TaskQueueHandle
}

/** The engine's own messenger, the one the engine's system channels are set up on. */
interface MessengerHost : MessageTransport

/** Receives the reply to a sent message; null when the channel has no handler or the call is not implemented. */
fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

/** Receives the messages sent on a channel and answers each through [reply]. */
fun interface IncomingHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

/** A queue that a channel's handler may run on. */
class TaskQueueHandle

/** Options for [MessageTransport.createTaskQueue]. */
class QueueOptions
