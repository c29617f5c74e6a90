package unnamed

import kotlinx.coroutines.sync.Mutex

/** Lets one contact sheet render run at a time; the other callers wait for it. */
class ContinuationCaller {
    private val mutex = Mutex()

    suspend fun lock() = mutex.lock()

    fun unlock(owner: Any?) = mutex.unlock(owner)

    suspend fun disable() = lock()

    fun complete(owner: Any?) = unlock(owner)
}
