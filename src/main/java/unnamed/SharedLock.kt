package unnamed

import kotlinx.coroutines.sync.Mutex

/**
 * One Mutex backs every acquire. Kotlin's Mutex is not reentrant, so acquiring twice without
 * closing waits forever.
 */
class SharedLock {

    val lock = Mutex()

    // Waits on the shared lock, then hands it back wrapped in a LockHandle.
    suspend fun acquire(): LockHandle {
        // Suspends until the lock is free; the returned handle owns the acquired lock.
        lock.lock()
        return LockHandle(lock)
    }

}

/** Owns an acquired lock until close lets it go. */
class LockHandle(private val lock: Mutex) : AutoCloseable {
    /**
     * Mutex.unlock throws when the lock is not held, so each handle must be closed exactly once.
     */
    override fun close() = lock.unlock()
}
