/*
 * Runs one of two suspending reads against a VersionedStore, with the branch chosen by caseIndex
 * and a Boolean flag as the argument. invoke has create build a fresh instance that carries
 * session, index, caseIndex and the flag, and then runs invokeSuspend on that instance. Case 0
 * wraps the readState result, or any Throwable it throws, in a ReadOutcome. Every other case
 * returns a VersionedValue.
 */
package unnamed

import kotlin.coroutines.Continuation

class BooleanResultSuspendLambda(
    val session: VersionedStore,
    val index: Int,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambdaBase(2, completion), BinaryFunction {

    var flag: Boolean = false

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as Boolean, p2 as Continuation<*>) as BooleanResultSuspendLambda).invokeSuspend(
            Unit
        )
    }

    override fun create(flag: Any, completion: Continuation<*>): Continuation<*> {
        val continuation = BooleanResultSuspendLambda(session, index, completion as Continuation<Any?>, caseIndex)
        continuation.flag = flag as Boolean
        return continuation
    }

    override fun invokeSuspend(output: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val input = this.flag
                val state: ReadState
                try {
                    state = VersionedStore.readState(session, input, this) as ReadState
                } catch (throwable: Throwable) {
                    // A true flag takes the store's current version for the failure, and a false
                    // flag uses the fixed index.
                    val version = if (input) this.session.versionSource().currentVersion() else this.index
                    return ReadOutcome(ReadFailure(throwable, version), input)
                }
                return ReadOutcome(state, input)
            }

            else -> {
                val input = this.flag
                val value = session.readValue(this)
                val version = if (input) session.versionSource().currentVersion() else index

                // A null value gets hash 0.
                return VersionedValue(value, value?.hashCode() ?: 0, version)
            }
        }
    }
}
