package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base of the coroutine bodies written as classes: create builds a fresh instance bound to a
 * continuation, invokeSuspend runs the body. The collaborators they call finish before they
 * return, so a body never suspends and resumeWith only reruns it for a caller that resumes it.
 */
abstract class SuspendLambdaBase(val arity: Int, val completion: Continuation<Any?>?) : Continuation<Any?> {

    /**
     * A body without a completion runs in EmptyCoroutineContext.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        // A failed result throws from getOrThrow before the body runs, and runCatching passes that
        // failure on. Without a completion the outcome is dropped.
        completion?.resumeWith(runCatching { invokeSuspend(result.getOrThrow()) })
    }

    /**
     * The default throws, so a body built through a create it did not override fails at once.
     */
    open fun create(completion: Continuation<*>): Continuation<*> =
        throw UnsupportedOperationException("create(Continuation) has not been overridden")

    open fun create(value: Any, completion: Continuation<*>): Continuation<*> =
        throw UnsupportedOperationException("create(Any, Continuation) has not been overridden")

    abstract fun invokeSuspend(result: Any?): Any?
}

/** A coroutine body taking only its continuation. */
interface UnaryFunction {
    fun invoke(p1: Any?): Any?
}

/** A coroutine body taking one argument and its continuation. */
interface BinaryFunction {
    fun invoke(p1: Any?, p2: Any?): Any?
}
