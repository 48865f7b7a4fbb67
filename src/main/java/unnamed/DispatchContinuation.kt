/*
 * Runs one of two dispatch steps, selected by which constructor built it: the three-argument form
 * hands its stored value to the scope's handler, and the two-argument form collects the scope's
 * upstream through a forwarding collector.
 */
package unnamed

class DispatchContinuation private constructor(
    private val caseIndex: Int,
    private val scope: DispatchScope,
    private val callback: FlowEmitter
) {
    var value: Any? = null

    constructor(scope: DispatchScope, callback: FlowEmitter, value: Any?) : this(0, scope, callback) {
        this.value = value
    }

    constructor(scope: DispatchScope, callback: FlowEmitter) : this(1, scope, callback)

    suspend fun run(): Any {
        when (caseIndex) {
            0 -> {
                scope.handler(callback, value)
            }
            else -> {
                // In this case value must hold a TaskScope when run is called, otherwise the cast
                // throws.
                val coroutineScope = value as TaskScope
                val resultHolder = ValueHolder()
                val upstream = scope.upstream
                val collector = ForwardingCollector(resultHolder, coroutineScope, scope, callback)
                // The field is cleared before collecting, so it no longer refers to the scope.
                value = null
                upstream.collect(collector)
            }
        }
        return Unit
    }
}
