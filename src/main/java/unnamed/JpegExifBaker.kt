/*
 * Rotates a JPEG's pixels to match its EXIF orientation and overwrites the file, resets only the
 * Orientation tag without touching pixels, or checks a name for a JPEG extension. Baking first
 * reads just the image header to get its size and rejects very large images. It then asks
 * ExifOrientationReader for the rotation, decodes and rotates the full bitmap, writes it to a
 * temporary file beside the original, and swaps that file in. Both file-changing methods catch
 * every exception and only log it, so callers are not told whether anything changed.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import java.io.File
import java.util.Locale

object JpegExifBaker {

    private const val TAG = "JpegExifBaker"

    /** 读取 JPEG 的 EXIF 方向，将像素旋转到正确方向并覆写原文件。 */
    fun bakeOrientation(file: File) {
        // A missing or empty file returns at once; there is nothing to decode.
        if (!file.exists() || file.length() == 0L) return
        try {
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, so
            // the size can be checked before a full decode.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            val w = opts.outWidth; val h = opts.outHeight
            if (w <= 0 || h <= 0) return
            // The product is taken in Long so that, for example, 10000x10000 = 100,000,000 cannot
            // overflow Int; that image is over the limit and is skipped.
            if (w.toLong() * h > 50_000_000L) {
                Log.w(TAG, "skip bake (too large): ${w}x${h} ${file.name}")
                return  // >50MP，跳过像素烘焙
            }

            val rotation = ExifOrientationReader(file).rotationDegrees()
            if (rotation == 0) return  // 无旋转，不需要处理

            val src = BitmapFactory.decodeFile(file.absolutePath) ?: return
            val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
            // createBitmap can hand back the source bitmap itself, which is why the next line
            // compares identity before recycling.
            val rotated = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
            if (rotated !== src) src.recycle()

            // The temporary file sits in the same directory as the original; a file with no parent
            // returns here before anything is written.
            val tmp = File(file.parentFile ?: return, "${file.name}.exifbake.tmp")
            // use closes the stream even if compress throws; JPEG quality is 92.
            tmp.outputStream().use { rotated.compress(Bitmap.CompressFormat.JPEG, 92, it) }
            rotated.recycle()

            // 替换原文件
            if (file.exists()) file.delete()
            // If the rename fails, the content is copied over instead and the temporary file is
            // then removed.
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file); tmp.delete()
            }

            Log.d(TAG, "Baked EXIF ${rotation}° → pixels: ${file.name}")
        } catch (e: Exception) {
            Log.w(TAG, "bake failed ${file.name}: ${e.message}")
        }
    }

    /** 清除 JPEG 中的 Orientation EXIF 标签（不修改像素） */
    fun clearOrientation(file: File) {
        if (!file.exists() || file.length() == 0L) return
        try {
            val exif = ExifOrientationReader(file)
            // Only the raw values 0 and 1 leave the file untouched; any other value is rewritten
            // to 1.
            val orientation = exif.orientationTag()
            // 0 与 1 表示无需旋转
            if (orientation == 0 || orientation == 1) return
            exif.setAttribute("Orientation", "1")
            exif.saveAttributes()
            Log.d(TAG, "Cleared EXIF orientation (was $orientation) on ${file.name}")
        } catch (e: Exception) {
            Log.w(TAG, "clear orientation failed ${file.name}: ${e.message}")
        }
    }

    fun isJpeg(file: File): Boolean {
        // Locale.US keeps lowercasing independent of the device language, so "PHOTO.JPG" matches;
        // the file's content is never inspected.
        val ext = file.name.lowercase(Locale.US)
        return ext.endsWith(".jpg") || ext.endsWith(".jpeg")
    }
}
