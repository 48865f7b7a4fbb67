// Stands in for the camera device (the camera-pipe graph behind CameraX): the graph context, the
// camera graph, its session with the 3A controller, and the session's default-argument helpers.
// It records what it is asked and answers with a completed PendingResult holding that request.
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/** Gives the camera graph the request controls work on. */
class GraphContext(private val camera: CameraGraph) {
    fun graph() = camera
}

class CameraGraph {
    /** Test-only: numbers (from 1) of the acquisitions that fail with CancellationException. */
    var cancelled: Set<Int> = emptySet()

    /** Test-only: sessions are handed out already closed. */
    var sessionsClosed = false

    /** Every request made on this graph's sessions, in order. */
    val requests = mutableListOf<List<Any?>>()
    private var acquisitions = 0

    suspend fun acquireSession(): GraphSession = open()

    /** The same acquisition for a caller that passes its continuation itself. */
    @JvmName("acquireSessionWith")
    fun acquireSession(continuation: Continuation<*>): Any? = open()

    private fun open(): GraphSession {
        if (++acquisitions in cancelled) throw CancellationException("acquisition $acquisitions cancelled")
        return GraphSession(this, sessionsClosed)
    }

    fun answer(request: List<Any?>): PendingResult {
        requests += request
        return PendingResult(request)
    }
}

class GraphSession(val graph: CameraGraph, closed: Boolean) : AutoCloseable {
    val closed = ClosedFlag(closed)
    val controller3A = Controller3A(graph)

    fun update3a(aeRegions: List<*>?, afRegions: List<*>?, awbRegions: List<*>?) =
        graph.answer(listOf("update3a", aeRegions, afRegions, awbRegions))

    override fun close() {
        closed.closed = true
    }

    companion object {
        /** Unlocks 3A; mask marks the arguments left at their defaults. */
        fun resetWithDefaults(session: GraphSession, frameLimit: Long, mask: Int) =
            session.graph.answer(listOf("reset3a", frameLimit, mask))
    }
}

class ClosedFlag(var closed: Boolean) {
    fun value() = closed
}

class Controller3A(private val graph: CameraGraph) {
    fun lock3A(
        aeRegions: List<*>?, afRegions: List<*>?, awbRegions: List<*>?,
        aeLock: LockSettings?, afLock: LockSettings?, awbLock: LockSettings?,
        triggerAeMode: TriggerSettings?, convergedCondition: Any?, frameLimit: Int,
        convergedTimeoutMs: Long, lockedTimeoutMs: Long, continuation: Continuation<*>
    ) = graph.answer(listOf("lock3A", aeRegions, afRegions, awbRegions, aeLock, afLock, awbLock,
        triggerAeMode, convergedCondition, frameLimit, convergedTimeoutMs, lockedTimeoutMs))
}

/**
 * The 3A modes and mask are ignored here and only the regions are recorded, whereas camera-pipe's
 * update3A also applies the given modes.
 */
object SessionRegions {
    /** update3a with 3A modes; mask marks the mode arguments left at their defaults. */
    fun updateWithDefaults(
        session: GraphSession, aeMode: Any?, afMode: Any?, awbMode: Any?,
        aeRegions: List<*>?, afRegions: List<*>?, awbRegions: List<*>?, mask: Int
    ) = session.update3a(aeRegions, afRegions, awbRegions)
}
