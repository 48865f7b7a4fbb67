package unnamed

import kotlin.coroutines.Continuation

/**
 * The edit body that records each job, a suspend action, to be run after the edit; it gives the
 * edited data back unchanged.
 */
class ActionCollector(
    val jobs: List<Any?>,
    val actions: MutableList<suspend () -> Any?>,
    completion: Continuation<Any?>?
) : SuspendLambdaBase(2, completion), BinaryFunction {

    var data: Any? = null

    /**
     * Each call builds a fresh collector bound to p1, so data is never shared between calls. p1
     * must be non-null, or the !! throws.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1!!, p2 as Continuation<*>) as ActionCollector).invokeSuspend(Unit)

    override fun create(value: Any, completion: Continuation<*>): Continuation<*> {
        val collector = ActionCollector(jobs, actions, completion as Continuation<Any?>)
        collector.data = value
        return collector
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        // Jobs are added in list order after any actions already present. Nothing runs here.
        for (job in jobs) {
            actions.add(job as suspend () -> Any?)
        }
        return data
    }
}
