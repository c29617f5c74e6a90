/*
 * Loads one image through Coil's shared loader on the IO dispatcher, using cacheKey for both the
 * memory and disk caches and requesting the given size. It then writes the image's width-to-height
 * ratio into aspectRatioState. A failed load leaves the state unchanged.
 */
package unnamed

import kotlinx.coroutines.withContext

class CoilAspectRatioLoader(
    private val context: android.content.Context,
    private val data: String,
    private val cacheKey: String,
    private val size: coil.size.Size,
    private val aspectRatioState: androidx.compose.runtime.MutableState<Float?>
) {
    suspend fun load() {
        val imageLoader = coil.Coil.imageLoader(context)
        val req = coil.request.ImageRequest.Builder(context)
            .data(data)
            .memoryCacheKey(cacheKey)
            .diskCacheKey(cacheKey)
            .size(size)
            .build()

        val result = withContext(BackgroundDispatcher) {
            imageLoader.execute(req)
        }
        val drawable = (result as? coil.request.SuccessResult)?.drawable
        if (drawable != null) {
            val h = drawable.intrinsicHeight
            val w = drawable.intrinsicWidth
            // For example, 400 by 300 gives about 1.333. A height of zero or less would make the
            // float ratio infinite or NaN, so the state is not touched.
            if (h > 0) {
                aspectRatioState.value = w.toFloat() / h.toFloat()
            }
        }
    }
}

/** Where the aspect-ratio probes load their images. */
private val BackgroundDispatcher = kotlinx.coroutines.Dispatchers.IO
