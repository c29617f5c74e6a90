package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream

/** Copies of photos with the user's rotation applied. */
object PhotoRotation {
    /**
     * A JPEG copy of [source] turned by [rotation] degrees clockwise, written to the cache under the
     * photo id; null when the rotation is a multiple of 360 or the image cannot be decoded or
     * written.
     */
    fun rotatedFile(context: Context, photoId: String, rotation: Int, source: File): File? {
        val degrees = ((rotation % 360) + 360) % 360
        if (degrees == 0) return null
        return try {
            val bitmap = BitmapFactory.decodeFile(source.path) ?: return null
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
            val target = File(context.cacheDir, "photo_share_rotated_${photoId}_$degrees.jpg")
            FileOutputStream(target).use { rotated.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            if (rotated !== bitmap) rotated.recycle()
            bitmap.recycle()
            target.takeIf { it.length() > 0L }
        } catch (e: Exception) {
            null
        } catch (e: OutOfMemoryError) {
            null
        }
    }
}
