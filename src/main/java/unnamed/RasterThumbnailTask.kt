package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/**
 * Generates a JPEG thumbnail for a raster image file.
 *
 * Steps:
 *  1. Read dimensions without full decode.
 *  2. Compute a power-of-2 inSampleSize that keeps both sides >= 2048 px
 *     where possible, then decode once.
 *  3. Rotate the decoded bitmap according to EXIF orientation.
 *  4. Scale down via [ImageUtils2.scaleBitmapDown].
 *  5. Compress to JPEG @ 85 and write to the thumbnail directory.
 */
internal class RasterThumbnailTask(
  private val filePath: String,
  private val context: Context,
  private val baseName: String
) {
  fun generate(): TiffThumbnailResult? {
    return try {
      val sourceFile = File(filePath)
      if (!sourceFile.exists()) return null

      // Step 1 — read dimensions without decoding pixels into memory.
      val boundsOptions = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
      }
      BitmapFactory.decodeFile(filePath, boundsOptions)
      val rawWidth = boundsOptions.outWidth
      val rawHeight = boundsOptions.outHeight
      
      // BitmapFactory leaves non-positive bounds when the file cannot be read as an image.
      if (rawWidth <= 0 || rawHeight <= 0) return null

      // Step 2 — find largest power-of-2 inSampleSize whose result >= 2048px.
      val targetShortSide = 2048
      var sampleSize = 1
      // Doubles while both sides would still be at least 2048 px after halving. Example: 9000x6000
      // stops at 2, since 6000/4 = 1500 is below 2048, and decodes about 4500x3000.
      while ((rawWidth / (sampleSize * 2)) >= targetShortSide &&
        (rawHeight / (sampleSize * 2)) >= targetShortSide
      ) {
        sampleSize *= 2
      }

      val decodeOptions = BitmapFactory.Options().apply {
        inSampleSize = sampleSize
      }
      val decoded = BitmapFactory.decodeFile(filePath, decodeOptions)
        ?: return null

      // Step 3 — apply EXIF orientation.
      val degrees = try {
        ExifOrientationReader(filePath).rotationDegrees()
      } catch (_: Exception) {
        // An unreadable orientation is treated as upright rather than failing the thumbnail.
        0
      }
      val oriented = if (degrees != 0) {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val rotated = Bitmap.createBitmap(
          decoded, 0, 0, decoded.width, decoded.height, matrix, true
        )
        // Recycle the pre-rotation bitmap if the rotation produced a new one.
        if (rotated !== decoded) decoded.recycle()
        rotated
      } else {
        decoded
      }

      // Step 4 — scale down the oriented bitmap.
      val thumbnail = ImageUtils2.scaleBitmapDown(oriented)

      // Step 5 — write JPEG to the thumbnail directory.
      val thumbnailFile = File(
        ImageUtils2.getThumbnailDir(context),
        "${baseName}_thumb.jpg"
      )
      try {
        FileOutputStream(thumbnailFile).use { out ->
          thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out)
        }
      } finally {
        // Released even if compress throws.
        thumbnail.recycle()
      }

      // Report dimensions in upright (EXIF-rotated) orientation.
      val displayWidth = if (degrees == 90 || degrees == 270) rawHeight else rawWidth
      val displayHeight = if (degrees == 90 || degrees == 270) rawWidth else rawHeight

      val result = TiffThumbnailResult(
        thumbnailFile.absolutePath,
        displayWidth,
        displayHeight
      )
      Log.d(
        "PhotoImportService",
        "Generated raster thumbnail: ${thumbnailFile.absolutePath} (${thumbnailFile.length()} bytes, raw=${rawWidth}x${rawHeight}, display=${displayWidth}x${displayHeight})"
      )
      result
    } catch (e: Exception) {
      // Any failure yields null instead of propagating.
      ErrorLogger.logError("Failed to generate raster thumbnail for ", filePath, "PhotoImportService", e)
      null
    }
  }
}
