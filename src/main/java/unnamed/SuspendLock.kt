package unnamed

import kotlinx.coroutines.sync.Mutex

/** A lock whose acquire suspends until the holder releases it. */
class SuspendLock {
    private val mutex = Mutex()

    suspend fun acquire() = mutex.lock()

    fun release() = mutex.unlock()
}

/** Owns an acquired lock until close lets it go. */
class LockHandle(private val lock: SuspendLock) : AutoCloseable {
    override fun close() = lock.release()
}
