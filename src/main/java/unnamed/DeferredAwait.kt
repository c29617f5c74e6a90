package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

/** awaitAll in the form its callers use. */
object DeferredAwait {
    suspend fun awaitEvery(pending: List<Deferred<Any?>>): List<Any?> = pending.awaitAll()
}
