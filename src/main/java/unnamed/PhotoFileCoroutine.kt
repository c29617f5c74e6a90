/*
 * Downloads a photo's 2048 detail image into the cache and reports its file URI to the view model.
 * The view model's semaphore is held during the download, which limits how many downloads run at
 * once to its permit count.
 */
package unnamed

import com.selrotec.data.model.Photo

class PhotoFileCoroutine(
    private val photoUrls: HashMap<String, String>,
    private val photoKey: String,
    private val viewModel: FilmRollViewModel,
    private val photo: Photo,
) {
    suspend fun run() {
        val tmpPath = photoUrls[photoKey]
        // If the map has no entry for the key, nothing is downloaded and no permit is taken.
        if (tmpPath != null) {
            val semaphore = viewModel.yieldFallbackImageScope
            semaphore.acquire()
            val semaphoreId = semaphore
            try {
                val file = ImageCache.downloadToCache(
                    viewModel.httpClient,
                    tmpPath,
                    viewModel.context,
                    photo.id,
                    ImageVariant.DETAIL_2048,
                )
                if (file != null) {
                    viewModel.queryFlow(photo.id, "file://${file.absolutePath}")
                }
            } finally {
                // The permit is released in finally, so a download that fails or returns null
                // still frees it.
                semaphoreId.release()
            }
        }
    }
}
