/*
 * Runs one of three collection paths chosen by caseIndex: it collects the owner's state flow,
 * collects its event flow through collectShared, or collects the active handle's flow. In the last
 * path, the pending value is snapshotted under the owner's lock.
 */
package unnamed

class CameraSessionContinuation(
    private val owner: CameraOwner,
    private val caseIndex: Int
) {
    suspend fun run(): Any {
        when (caseIndex) {
            0 -> owner.flows.stateSource.flow.collect(OwnerCollector(owner, 0))
            1 -> collectShared(owner.flows.eventSource.flow, OwnerCollector(owner, 1))
            else -> {
                // Read the active handle and the pending value together under the owner's lock.
                val pendingHolder = ValueHolder()
                val handle: StreamHandle?
                val pending: Any?
                synchronized(owner.lock) {
                    handle = owner.activeHandle
                    pendingHolder.value = owner.pendingValue
                    pending = pendingHolder.value
                }
                // Collection is skipped when no handle is active or nothing is pending; the holder
                // carrying the snapshot goes on to the collector.
                if (handle != null && pending != null) {
                    handle.flow.collect(PendingCollector(1, pendingHolder, owner))
                }
            }
        }
        return Unit
    }
}
