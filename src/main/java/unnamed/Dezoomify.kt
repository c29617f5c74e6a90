package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import coil.size.Scale
import java.io.File

/**
 * Writes a sharper slot thumbnail for a photo from an image already decoded at a higher
 * resolution, off the main thread, and reports the file (or null) on the main thread.
 */
object Dezoomify {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun prefetch(
        context: Context,
        photoId: String,
        url: String,
        width: Int,
        height: Int,
        scale: Scale,
        rotation: Int,
        imageVersion: Int?,
        drawable: Drawable,
        forGrid: Boolean,
        onStored: ((File?) -> Unit)?,
    ) {
        if (width <= 0 || height <= 0) return
        val key = CacheKey(width, height, if (scale == Scale.FILL) SlotFitMode.CENTER_CROP else SlotFitMode.FIT_WITHIN, rotation)
        val taskKey = ThumbnailCache.buildCacheKey(photoId, url, key, imageVersion)
        if (!ThumbnailCache.pendingKeys.add(taskKey)) return
        val appContext = context.applicationContext
        ThumbnailCache.executor.execute {
            val file = try {
                ThumbnailCache.getCachedThumbnail(appContext, photoId, url, key, imageVersion) ?: run {
                    val source = ThumbnailCache.drawableToBitmap(drawable) ?: return@run null
                    // A grid source already shows the photo upright in the view, so it is stored unrotated.
                    val prepared = ThumbnailCache.prepareBitmap(source, key, if (forGrid) 0 else rotation) ?: return@run null
                    try {
                        ThumbnailCache.saveThumbnail(appContext, photoId, url, key, imageVersion, prepared)
                    } finally {
                        prepared.recycle()
                    }
                }
            } catch (e: Exception) {
                null
            } finally {
                ThumbnailCache.pendingKeys.remove(taskKey)
            }
            if (onStored != null) mainHandler.post { onStored(file) }
        }
    }
}
