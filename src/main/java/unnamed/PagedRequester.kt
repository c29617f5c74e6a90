package unnamed

import kotlin.coroutines.CoroutineContext

/** Loads one page of a paged source by key, in the given context. */
interface PagedRequester {
    suspend fun request(key: String, context: CoroutineContext): Any?
}
