/*
 * Returns early when a baked file already exists or storage is low. Otherwise it decodes the
 * source, rotates it, writes a temporary JPEG and moves that into place. In every case it clears
 * the task's in-flight and memory-cache entries.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import java.io.File

/**
 * Bakes a photo's rotation into a JPEG copy for one display size, so later binds can show it
 * without rotating the view; clears its pending key when done.
 */
class BakeTask(
    val context: Context,
    val photoId: String,
    val rotation: Int,
    val url: String,
    val target: ImageSize,
    val placeholder: Drawable?,
    val taskKey: String,
) : Runnable {
    override fun run() {
        try {
            val cacheFile = RotatedDisplayImageCache.getCacheFile(context, photoId, rotation, url, target)
            // A non-empty file means an earlier bake has finished.
            if (cacheFile.isFile && cacheFile.length() > 0L) return
            if (!FileCacheTrimmer.hasFreeStorage(context)) return
            val source = RotatedDisplayImageCache.decodeSource(url, target, placeholder ?: ColorDrawable()) ?: return
            val baked = RotatedDisplayImageCache.rotateAndScale(source, RotatedDisplayImageCache.normalizeRotation(rotation), null) ?: return
            cacheFile.parentFile?.mkdirs()
            // Writing under a temporary name keeps a half-written JPEG from being read as a
            // finished bake.
            val tmp = File(cacheFile.parentFile, "${cacheFile.name}.tmp")
            tmp.outputStream().use { baked.compress(Bitmap.CompressFormat.JPEG, 92, it) }
            // When the rename fails, the file is copied and the temporary one deleted, so the
            // baked image still ends up under its final name.
            if (!tmp.renameTo(cacheFile)) {
                tmp.copyTo(cacheFile, overwrite = true)
                tmp.delete()
            }
            RotatedDisplayImageCache.trimCache(context)
        } catch (e: Exception) {
            android.util.Log.w("BakeTask", "rotation bake failed for ${photoId.take(8)}", e)
        } finally {
            // This runs on every exit, early returns included, so the same key can be scheduled
            // again.
            RotatedDisplayImageCache.inFlightKeys.remove(taskKey)
            RotatedDisplayImageCache.memoryCache.remove(taskKey)
        }
    }
}
