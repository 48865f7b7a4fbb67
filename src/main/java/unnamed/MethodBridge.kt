package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/** A method call: the method's name and its arguments. */
class ChannelCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** Where a method call's answer goes. */
interface ReplyTarget

/** The answer to one method call: exactly one of its methods is called once. */
interface ChannelReply : ReplyTarget {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

/** Handles the method calls that arrive on a [MethodBridge]. */
interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: ReplyTarget)
}

/** A method channel: the channel [name] on [messenger], whose messages are method calls encoded with [codec]. */
class MethodBridge(private val messenger: MessageTransport, private val name: String, private val codec: ChannelCodec) {
    /** Sets the handler that answers the calls on this channel; null removes it. */
    fun setHandler(handler: CallHandler?) {
        // Passing null unregisters the channel. Otherwise one wrapper is built here and reused for
        // every call on it.
        messenger.registerHandler(name, handler?.let {
            // The message is asserted non-null, so a null message throws before the handler is
            // reached.
            IncomingHandler { message, callback ->
                it.onMethodCall(codec.decodeMethodCall(message!!), object : ChannelReply {
                    override fun success(result: Any?) = callback.reply(codec.encodeSuccessEnvelope(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        callback.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                    // A null reply marks notImplemented. A success with a null result is still a
                    // full envelope, so the sender can tell the two apart.
                    override fun notImplemented() = callback.reply(null)
                })
            }
        })
    }
}

/** An error reply as the sender decodes it. */
class ChannelException(val code: String, message: String?, val details: Any?) : RuntimeException(message)

/**
 * Encodes method calls and reply envelopes to bytes and back. Values are null, booleans, numbers
 * (Int, Long, other numbers as Double), strings, byte arrays, lists and maps, each written after a
 * one-byte type tag. A reply envelope is a boolean (success or not) then the result, or the error's
 * code, message and details.
 */
object ChannelCodec {
    fun encodeMethodCall(call: ChannelCall): ByteBuffer = pack(call.method, call.arguments)

    /**
     * The method name must come first and be a String. All arguments follow as one value.
     */
    fun decodeMethodCall(message: ByteBuffer): ChannelCall = unpack(message).let { ChannelCall(read(it) as String, read(it)) }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = pack(true, result)

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer = pack(false, code, message, details)

    /** Gives the result of a success envelope; throws [ChannelException] for an error envelope. */
    fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val input = unpack(envelope)
        // The first value is the success flag. Anything but true, including a non-boolean, is
        // taken as an error envelope.
        if (read(input) == true) return read(input)
        // Kotlin evaluates arguments left to right, so code, message and details come off the
        // stream in the order encodeErrorEnvelope wrote them.
        throw ChannelException(read(input) as String, read(input) as String?, read(input))
    }

    private fun pack(vararg values: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out -> values.forEach { write(out, it) } }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * This copies the remaining bytes and moves the buffer's position to its limit, so the same
     * buffer decodes only once.
     */
    private fun unpack(buffer: ByteBuffer) = DataInputStream(ByteArrayInputStream(ByteArray(buffer.remaining()).also { buffer.get(it) }))

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            is Boolean -> out.writeByte(if (value) 1 else 2)
            is Int -> { out.writeByte(3); out.writeInt(value) }
            is Long -> { out.writeByte(4); out.writeLong(value) }
            is Number -> { out.writeByte(6); out.writeDouble(value.toDouble()) }
            is String -> { out.writeByte(7); writeBytes(out, value.toByteArray()) }
            is ByteArray -> { out.writeByte(8); writeBytes(out, value) }
            is List<*> -> { out.writeByte(12); out.writeInt(value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> { out.writeByte(13); out.writeInt(value.size); value.forEach { (k, v) -> write(out, k); write(out, v) } }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        // The length is a byte count, not a character count.
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    /**
     * A tag with no branch below, such as 5, throws "Message corrupted".
     */
    private fun read(input: DataInputStream): Any? = when (input.readByte().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> input.readInt()
        4 -> input.readLong()
        6 -> input.readDouble()
        7 -> String(readBytes(input))
        8 -> readBytes(input)
        12 -> ArrayList<Any?>().apply { repeat(input.readInt()) { add(read(input)) } }
        // A HashMap drops the written order. A repeated key keeps its last value.
        13 -> HashMap<Any?, Any?>().apply { repeat(input.readInt()) { put(read(input), read(input)) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    private fun readBytes(input: DataInputStream) = ByteArray(input.readInt()).also { input.readFully(it) }
}
