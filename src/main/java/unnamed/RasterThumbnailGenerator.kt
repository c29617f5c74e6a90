/*
 * Turns an image URI into a JPEG thumbnail file and reports its display size, and its companion
 * routes thumbnail requests by path or URI to this class, RasterThumbnailTask, decodeTiffThumbnail
 * or PhotoImportUtils. generate runs on the IO dispatcher. It decodes the image twice, first
 * bounds only and then pixels at a power-of-two sample size, before it rotates, scales and writes
 * the result. Any exception yields null instead of propagating.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * 光栅缩略图生成
 *
 * 使用 BitmapFactory 从 URI 加载原图,按采样率解码、按方向旋转并缩放后以 JPEG 写入缩略图目录;
 * 失败时返回 null。
 */
internal class RasterThumbnailGenerator(
    private val context: Context,
    private val uri: Uri,
    private val fileName: String
) {

    suspend fun generate(): TiffThumbnailResult? = withContext(Dispatchers.IO) {
        try {
            // 1. 先读取尺寸，不加载像素
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            val rawW = options.outWidth
            // Bounds decoding fills in only the options. If the stream could not be opened or
            // read, the width stays non-positive and null is returned.
            if (rawW <= 0) return@withContext null
            val rawH = options.outHeight
            if (rawH <= 0) return@withContext null

            // 2. 计算采样率
            var sampleSize = 1
            // The sample size doubles while both halved dimensions stay at least 2048. For
            // example, 8000x6000 gives 2 (decoded as 4000x3000), while 10000x3000 stays at 1.
            while (rawW / (sampleSize * 2) >= 2048 &&
                rawH / (sampleSize * 2) >= 2048) {
                sampleSize *= 2
            }

            // 3. 解码缩略图
            var bitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            } ?: return@withContext null

            // 4. EXIF 旋转
            val rotation = ImageUtils2.readExifOrientation(context, uri)
            if (rotation != 0) {
                val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                // createBitmap can hand back the same bitmap, and that one must not be recycled
                // here.
                if (rotated != bitmap) bitmap.recycle()
                bitmap = rotated
            }

            // 5. 最终缩放 + 保存
            val scaled = ImageUtils2.scaleBitmapDown(bitmap)
            val outFile = File(ImageUtils2.getThumbnailDir(context), "${fileName}_thumb.jpg")
            try {
                FileOutputStream(outFile).use { fos ->
                    // 光栅缩略图以 JPEG 输出落盘。
                    scaled.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                }
            } finally {
                // The scaled bitmap is recycled even when compressing or writing throws.
                scaled.recycle()
            }

            // The size comes from the raw bounds, not from the decoded bitmap. A 90 or 270
            // rotation swaps the two, so 4000x3000 is reported as 3000x4000.
            val isRotated90 = rotation == 90 || rotation == 270
            val displayW = if (isRotated90) options.outHeight else options.outWidth
            val displayH = if (isRotated90) options.outWidth else options.outHeight
            Log.d("PhotoImportService", "Generated raster thumbnail from URI: ${outFile.absolutePath} (${outFile.length()} bytes, raw=${rawW}x${rawH}, display=${displayW}x${displayH})")
            return@withContext TiffThumbnailResult(outFile.absolutePath, displayW, displayH)
        } catch (e: Exception) {
            Log.e("PhotoImportService", "Failed to generate raster thumbnail from URI $uri", e)
            return@withContext null
        }
    }

    /** The thumbnail entry points of the upload worker; TIFF ("raw") files go through TiffBitmapFactory. */
    companion object {
        fun thumbnailDir(context: Context): File = PhotoImportUtils.getThumbnailDir(context)

        /**
         * Drops MIME parameters and case before the lookup, so "image/TIFF; x=y" is checked as
         * "image/tiff".
         */
        fun isRawMimeType(mimeType: String): Boolean = mimeType.substringBefore(';').trim().lowercase() in MimeTypes.imageTypes

        fun generateRawThumbnail(context: Context, path: String, photoId: String) = decodeTiffThumbnail(path, context, photoId)

        suspend fun generateRawThumbnail(context: Context, uri: Uri, photoId: String) = PhotoImportUtils.generateTiffThumbnail(context, uri, photoId)

        /**
         * The path overloads run without suspending, while the URI overloads suspend.
         */
        fun generateThumbnail(context: Context, path: String, photoId: String) = RasterThumbnailTask(path, context, photoId).generate()

        suspend fun generateThumbnail(context: Context, uri: Uri, photoId: String) = RasterThumbnailGenerator(context, uri, photoId).generate()
    }
}
