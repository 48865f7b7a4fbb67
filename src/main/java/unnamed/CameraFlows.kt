package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Follows a camera's flows (CameraSessionContinuation collects them): its state, its events, and
 * the stream of the active handle answering the pending request. Guard the last two with lock.
 */
class CameraOwner(val flows: Flows) {
    /**
     * Hold this lock while reading or writing activeHandle and pendingValue, so that each stream
     * value is paired with the request it answers.
     */
    val lock = Any()
    var activeHandle: StreamHandle? = null
    var pendingValue: Any? = null

    /** The latest state, the events seen, and each stream value paired with its pending request. */
    var state: Any? = null
    val events = mutableListOf<Any?>()
    val answers = mutableListOf<Pair<Any?, Any?>>()

    class Flows(val stateSource: StreamHandle, val eventSource: StreamHandle)
}

/** Hands the owner its state (kind 0) or its events (kind 1). */
class OwnerCollector(private val owner: CameraOwner, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any kind other than 0 is treated as events.
        if (kind == 0) owner.state = value else owner.events += value
    }
}

/** Collects a shared flow; it ends only when cancelled. */
suspend fun collectShared(flow: Flow<Any?>, collector: FlowCollector<Any?>) = flow.collect(collector)

/** Pairs each stream value with the pending request read into holder (kind 1: the only kind). */
class PendingCollector(val kind: Int, private val holder: ValueHolder, private val owner: CameraOwner) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // holder is read when the value arrives, so the value is paired with the request current
        // then, not the one current when collection began.
        owner.answers += holder.value to value
    }
}

/** A mutable cell shared between a body and the collectors it starts. */
class ValueHolder {
    var value: Any? = null
}

class StreamHandle(val flow: Flow<Any?>)

/**
 * A flow that runs handler for each upstream value, cancelling the run for the value before
 * (transformLatest); DispatchContinuation carries it out.
 */
class DispatchScope(val upstream: Flow<Any?>, val handler: suspend (FlowEmitter, Any?) -> Unit)

fun interface FlowEmitter : FlowCollector<Any?>

/**
 * This delegates to the wrapped scope, so jobs launched in it share that scope's context and
 * cancellation.
 */
class TaskScope(scope: CoroutineScope) : CoroutineScope by scope

/** Starts the handler for each value in taskScope, after cancelling and joining the previous run kept in holder. */
class ForwardingCollector(
    private val holder: ValueHolder,
    private val taskScope: TaskScope,
    private val scope: DispatchScope,
    private val emitter: FlowEmitter
) : FlowCollector<Any?> {
    /**
     * Cancelling and then joining means the previous run has fully ended before the next one
     * starts, so at most one handler runs at a time.
     */
    override suspend fun emit(value: Any?) {
        (holder.value as Job?)?.run { cancel(); join() }
        // UNDISPATCHED runs the handler on this thread up to its first suspension before emit
        // returns. The job is kept so that the next value can cancel it.
        holder.value = taskScope.launch(start = CoroutineStart.UNDISPATCHED) {
            DispatchContinuation(scope, emitter, value).run()
        }
    }
}

/** Sends its values to a collector (a flow seen from Java). */
fun interface ValueSource {
    suspend fun emit(downstream: ValueCollector)
}

fun interface ValueCollector : FlowCollector<Any?>

/** Passes each value on to target (kind 1: the only kind). */
class CollectorAdapter(private val target: ValueCollector, val kind: Int) : ValueCollector {
    /**
     * Nothing is buffered: emit suspends until target has taken the value.
     */
    override suspend fun emit(value: Any?) = target.emit(value)
}
