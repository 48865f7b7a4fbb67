package unnamed

class LazyFlowProvider {

    val channel = SuspendLock()

    // Waits on the shared lock, then hands it back wrapped in a LockHandle.
    suspend fun asFlow(): LockHandle {
        val lock = channel
        // Suspends until the lock is free; the returned handle owns the acquired lock.
        lock.acquire()
        return LockHandle(lock)
    }

}
