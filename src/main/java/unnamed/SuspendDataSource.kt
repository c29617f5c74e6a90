/*
 * Suspending contract on PagedRequester for refreshing photos and fetching them by FetchMode.
 */
package unnamed

interface SuspendDataSource : PagedRequester {
    suspend fun refreshPhotos(): Any?

    suspend fun fetchPhotos(mode: FetchMode, block: suspend (Any?) -> Any?): Any?
}
