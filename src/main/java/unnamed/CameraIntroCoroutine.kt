package unnamed

import android.content.Context
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Returns an empty list when the request does not succeed or anything throws. Hardware bitmaps are
 * turned off because their pixels cannot be read on the CPU.
 */
suspend fun loadCameraIntroThumbnail(context: Context, uri: String): List<Any?> {
    return try {
        val request = ImageRequest.Builder(context)
            .data(uri)
            .allowHardware(false)
            .size(200)
            .build()

        val imageLoader = Coil.imageLoader(context)
        val result = imageLoader.execute(request)

        if (result is SuccessResult) {
            val drawable = result.drawable
            val bitmap = drawableToBitmap(drawable)

            // The prefix keeps these cache entries distinct, one for each uri.
            val cacheKey = "camera_intro|$uri"
            runWithContext(WorkContext.dispatcher, CachedColorsTask(cacheKey, bitmap, null, 8)) as List<Any?>
        } else {
            emptyList()
        }
    } catch (_: Exception) {
        emptyList()
    }
}
