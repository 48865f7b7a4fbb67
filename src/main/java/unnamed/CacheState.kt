package unnamed

/** The store's state; the version orders loaded data. */
abstract class CacheState(@JvmField val version: Int)

/**
 * A version of -1 sorts below every non-negative version.
 */
object Uninitialized : CacheState(-1)

/** The value read from the file with its hash and the version it was read at. */
class LoadedData(val value: Any?, val hash: Int, version: Int) : CacheState(version)

/**
 * This is the same class under a second name, and the two can be used in place of each other.
 */
typealias VersionedValue = LoadedData

/**
 * A failed read keeps the version it was tried at, just as loaded data does.
 */
class ReadFailure(val throwable: Throwable, version: Int) : CacheState(version)

/** The state of a closed store; it is never replaced. */
class FinalState(val throwable: Throwable) : CacheState(Int.MAX_VALUE)

/**
 * It shares -1 with Uninitialized, so the version alone cannot tell the two apart.
 */
object UnexpectedState : CacheState(-1)

/** What readState gives: the state read. */
typealias ReadState = CacheState

/** A state read and whether the read was made with the flag set. */
data class ReadOutcome(val state: ReadState, val flag: Boolean)

object Failures {
    /**
     * It returns Nothing, so a caller can use it as an expression in a when branch.
     */
    @JvmStatic fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic fun noBranch(): Nothing = throw NoWhenBranchMatchedException()
}
