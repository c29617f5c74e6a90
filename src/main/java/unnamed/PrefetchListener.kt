package unnamed

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/** Counts where a prefetch under [key] was served from, or that it failed. */
class PrefetchListener(val key: String) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        PhotoImageBinder.recordSource(result.dataSource)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        PhotoImageBinder.failureCount.incrementAndGet()
        PhotoImageBinder.publishStats()
    }
}
