package unnamed

import kotlinx.coroutines.yield

object CoroutineHelpers {
    /** Lets other coroutines on the same dispatcher run before this one goes on. */
    suspend fun yieldNow() = yield()
}
