package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A plugin's work queue; its calls run on the plugin's dispatcher, so nothing is queued here. */
class WorkQueue

/** Runs task on dispatcher with the coroutine scope and this call's continuation; gives its result. */
suspend fun runOnDispatcher(dispatcher: CoroutineDispatcher, task: BinaryFunction): Any =
    withContext(dispatcher) {
        // task gets the scope and the raw continuation. If it returns COROUTINE_SUSPENDED the call
        // suspends; otherwise its return value is the result.
        suspendCoroutineUninterceptedOrReturn<Any> { task.invoke(this, it) }
    }
