package unnamed

import java.util.concurrent.atomic.AtomicReference

/** The store's state; the version orders loaded data. */
abstract class CacheState(@JvmField val version: Int)

object Uninitialized : CacheState(-1)

/** The value read from the file with its hash and the version it was read at. */
class LoadedData(val value: Any?, val hash: Int, version: Int) : CacheState(version)

typealias VersionedValue = LoadedData

class ReadFailure(val throwable: Throwable, version: Int) : CacheState(version)

/** The state of a closed store; it is never replaced. */
class FinalState(val throwable: Throwable) : CacheState(Int.MAX_VALUE)

object UnexpectedState : CacheState(-1)

/** What readState gives: the state read. */
typealias ReadState = CacheState

/** A state read and whether the read was made with the flag set. */
data class ReadOutcome(val state: ReadState, val flag: Boolean)

class Marker

object FlowMarkers {
    /** Stands for null in a StateCell. */
    @JvmField val NULL = Marker()
}

/** Holds one value, null kept as FlowMarkers.NULL; compareAndSet swaps only the value held. */
class StateCell(initial: Any?) {
    private val cell = AtomicReference(initial ?: FlowMarkers.NULL)

    fun getValue(): Any? = cell.get().takeIf { it !== FlowMarkers.NULL }

    fun compareAndSet(expect: Any?, update: Any?) = cell.compareAndSet(expect, update)
}

object StateCells {
    @JvmStatic fun create(initial: Any?) = StateCell(initial)
}

object Equality {
    @JvmStatic fun areEqual(a: Any?, b: Any?) = a == b
}

object Failures {
    @JvmStatic fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun noBranch(): Nothing = throw NoWhenBranchMatchedException()
}
