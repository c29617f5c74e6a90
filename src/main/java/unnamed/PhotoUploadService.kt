package unnamed

import kotlinx.coroutines.sync.Semaphore

/**
 * Lets at most [permits] photo repairs/uploads run at once: each waits in [awaitReady] for a
 * free slot and gives it back with [release].
 */
class PhotoUploadService(permits: Int) {
    private val semaphore = Semaphore(permits)

    suspend fun awaitReady() = semaphore.acquire()

    fun release() = semaphore.release()
}
