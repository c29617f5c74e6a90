package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import org.beyka.tiffbitmapfactory.TiffBitmapFactory

/**
 * Generates a JPEG thumbnail for a TIFF file with TiffBitmapFactory.
 *
 * Returns null when the native library is unavailable, the file is missing or cannot be
 * decoded, or writing the thumbnail fails.
 */
fun decodeTiffThumbnail(tiffPath: String, context: Context, photoId: String): TiffThumbnailResult? {
    try {
        // If the native library cannot load, the function returns null before touching the file.
        System.loadLibrary("tifffactory")
    } catch (_: UnsatisfiedLinkError) {
        Log.w("PhotoImportService", "TIFF native library unavailable, skipping thumbnail generation")
        return null
    }

    return try {
        val tiffFile = File(tiffPath)
        if (!tiffFile.exists()) return null

        // First pass: read dimensions only (no pixel decoding)
        val decodeOptions = TiffBitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        TiffBitmapFactory.decodeFile(tiffFile, decodeOptions)

        val srcWidth = decodeOptions.outWidth
        val srcHeight = decodeOptions.outHeight
        if (srcWidth <= 0 || srcHeight <= 0) return null

        // Double inSampleSize while both decoded dimensions stay at least 2048px
        var inSampleSize = 1
        // For example, 10000x6000 gives 2 (5000x3000). The next step, to 4, would give 1500 in
        // height, below 2048, so the loop stops.
        while (srcWidth / (inSampleSize * 2) >= 2048 && srcHeight / (inSampleSize * 2) >= 2048) {
            inSampleSize *= 2
        }

        val options = TiffBitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
            // 64 * 1024 * 1024 = 67,108,864 bytes.
            inAvailableMemory = 64 * 1024 * 1024L  // 64MB
        }
        val bitmap = TiffBitmapFactory.decodeFile(tiffFile, options) ?: return null

        val thumbnail = PhotoImportUtils.scaleBitmapDown(bitmap)

        val thumbFile = File(PhotoImportUtils.getThumbnailDir(context), "${photoId}_thumb.jpg")
        try {
            FileOutputStream(thumbFile).use { fos ->
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fos)
            }
        } finally {
            // The thumbnail is recycled even when opening the file or compressing fails.
            thumbnail.recycle()
        }

        Log.d("PhotoImportService", "Generated TIFF thumbnail: ${thumbFile.absolutePath} (${thumbFile.length()} bytes, source=${srcWidth}x${srcHeight})")
        TiffThumbnailResult(thumbFile.absolutePath, srcWidth, srcHeight)
    } catch (e: Exception) {
        ErrorLogger.logError("Failed to generate TIFF thumbnail for ", tiffPath, "PhotoImportService", e)
        null
    }
}
