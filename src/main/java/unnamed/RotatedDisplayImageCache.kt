/*
 * Writes JPEG copies of photos with the rotation drawn into the pixels, into one subdirectory of
 * the app cache directory. getOrCreate serves album export: it keys the file name on the source's
 * length and modified time and writes the decode at quality 100. createForDisplaySync serves the
 * detail tier: it names files through buildCacheKey, writes a temp file and renames it into place,
 * then trims the directory. isRotatedDisplayPath and matchesRotation spot baked files by directory
 * and name pattern, and needsRotationBake uses that check so a baked path is not baked a second
 * time.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max

/**
 * Produces app-owned JPEG copies with display rotation baked into the pixels.
 */
object RotatedDisplayImageCache {
    /**
     * One background thread, so tasks handed to it run one at a time in the order they were
     * submitted.
     */
    val bakeExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }

    fun getOrCreate(
        context: Context,
        photoId: String,
        rotationDegrees: Int?,
        imageFile: File,
    ): File? {
        // Missing, directory or empty sources return null before any cache lookup.
        if (!imageFile.isFile || imageFile.length() == 0L) return null

        // A null rotation counts as 0, and unlike the display path a rotation of 0 still produces
        // a copy.
        val rotation = normalizeRotation(rotationDegrees ?: 0)
        // Because the name embeds the source's length and modified time, an edited source gets a
        // new file; older copies stay until delete removes every file with this photo's prefix.
        val cacheFile = File(
            getCacheDirectory(context),
            "${sanitizeFileName(photoId)}_${rotation}_album_${imageFile.length()}_${imageFile.lastModified()}.jpg"
        )

        if (cacheFile.isFile && cacheFile.length() > 0L) {
            return cacheFile
        }

        try {
            // A false result and any thrown write error both end as null, and the exception is
            // logged.
            if (!bakeAlbumFile(rotation, imageFile, cacheFile)) {
                return null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to export album JPEG for ${photoId.take(8)}…", e)
            return null
        }

        return cacheFile
    }

    /**
     * Returns false when the bounds probe, the decode or the compress fails. Write failures throw
     * out to the caller. The JPEG goes straight to cacheFile with no temp file, so a failed write
     * deletes it.
     */
    fun bakeAlbumFile(rotation: Int, imageFile: File, cacheFile: File): Boolean {
        val probeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, probeOptions)
        val sourceW = probeOptions.outWidth
        val sourceH = probeOptions.outHeight
        if (sourceW <= 0 || sourceH <= 0) return false

        // sampleSize doubles until the sampled pixel count is at most 50M; for example 12000x9000
        // is 108M, and at sampleSize 2 it drops to 27M.
        var sampleSize = 1
        val maxPixels = 50_000_000L
        while (sourceW.toLong() * sourceH / (sampleSize.toLong() * sampleSize) > maxPixels) {
            sampleSize *= 2
        }

        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = BitmapFactory.decodeFile(imageFile.absolutePath, decodeOptions) ?: return false
        // Passing the decoded long edge makes rotateAndScale's scale exactly 1, so the only
        // downscale comes from sampling.
        val targetLongEdge = max(decoded.width, decoded.height).coerceAtLeast(1)
        // createBitmap may hand back the decoded bitmap itself; only recycle a separate intermediate.
        val bitmap = rotateAndScale(decoded, rotation, targetLongEdge)
            .also { if (it !== decoded) decoded.recycle() } ?: return false
        // The rotated bitmap is recycled in finally on every outcome; the caller receives only the
        // file.
        try {
            cacheFile.parentFile?.mkdirs()
            val written = cacheFile.outputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            }
            // compress returned false, so the partial output is removed before reporting failure.
            if (!written) {
                cacheFile.delete()
                return false
            }
        } catch (e: Exception) {
            cacheFile.delete()
            throw e
        } finally {
            bitmap.recycle()
        }
        return true
    }

    fun buildCacheKey(
        photoId: String,
        rotationDegrees: Int,
        imagePath: String,
        imageSize: ImageSize,
    ): String {
        val sourceFile = when {
            imagePath.startsWith("file://") -> runCatching { Uri.parse(imagePath).path }.getOrNull()?.let(::File)
            imagePath.startsWith("/") -> File(imagePath)
            else -> null
        }
        // Adding length and modified time when the file exists means a changed source hashes to a
        // new key.
        val sourceStamp = if (sourceFile != null && sourceFile.exists()) {
            "$imagePath|len=${sourceFile.length()}|mod=${sourceFile.lastModified()}"
        } else {
            imagePath
        }
        // A size without a variant is keyed as tier@src.
        val sizeKey = "${imageSize.tier}@${imageSize.variant ?: "src"}"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$photoId|${normalizeRotation(rotationDegrees)}|$sizeKey|$sourceStamp".toByteArray(Charsets.UTF_8))
        // The hex SHA-256 digest is cut to its first 24 characters, which is the hash length the
        // matchesRotation pattern expects.
        val index = digest.joinToString("") { "%02x".format(it) }.take(IMAGE_HASH_LENGTH)
        // Produces a readable prefix of sanitized id, normalized rotation and tier, then the hash;
        // for the grid and detail tiers, matchesRotation parses this shape.
        return "${sanitizeFileName(photoId)}_${normalizeRotation(rotationDegrees)}_${imageSize.tier}_$index"
    }

    /**
     * Returns an already-built cache file only.
     */
    fun getExistingCacheFileForDisplay(
        context: Context,
        photoId: String,
        rotationDegrees: Int,
        imagePath: String,
        imageSize: ImageSize,
    ): File? {
        // Rotation 0, a blank path or a path already in the baked directory means there is nothing
        // to look up.
        if (!needsRotationBake(rotationDegrees, imagePath)) return null
        val cacheFile = getCacheFile(context, photoId, rotationDegrees, imagePath, imageSize)
        return if (cacheFile.exists() && cacheFile.length() > 0L) cacheFile else null
    }

    /**
     * Bakes the rotation for the detail tier and returns the bitmap in memory, writing the
     * JPEG to the cache when storage allows.
     */
    fun createForDisplaySync(
        context: Context,
        photoId: String,
        rotationDegrees: Int,
        url: String,
        drawable: Drawable,
    ): BakeResult? {
        // This path always uses the detail tier's key and decode rules.
        val imageSize = ImageSize.DETAIL
        if (!needsRotationBake(rotationDegrees, url)) {
            return null
        }

        return try {
            val appContext = context.applicationContext
            val cacheFile = getCacheFile(appContext, photoId, rotationDegrees, url, imageSize)
            // A cache hit is decoded at full size; if the decode fails, the code falls through and
            // bakes again.
            if (cacheFile.exists() && cacheFile.length() > 0L) {
                val cached = BitmapFactory.decodeFile(cacheFile.absolutePath)?.takeIf { !it.isRecycled }
                if (cached != null) {
                    return BakeResult(file = cacheFile, bitmap = cached)
                }
            }
            val sourceBitmap = decodeSource(url, imageSize, drawable) ?: return null
            if (sourceBitmap.width.toLong() * sourceBitmap.height.toLong() <= 0L) return null

            // A null maxLongEdge means rotation only, with no downscale.
            val scaledBmp = rotateAndScale(sourceBitmap, normalizeRotation(rotationDegrees), null) ?: return null

            // Skip the disk write when storage is low.
            if (!FileCacheTrimmer.hasFreeStorage(context)) {
                // Low storage still returns the baked bitmap, with no file.
                return BakeResult(file = null, bitmap = scaledBmp)
            }

            // Write to a temp file first, then move it into place.
            cacheFile.parentFile?.mkdirs()
            // The temp file sits beside the target, so the move is a rename within one directory.
            val tmpFile = File(cacheFile.parentFile, "${cacheFile.name}.tmp")
            try {
                tmpFile.outputStream().use { out ->
                    scaledBmp.compress(Bitmap.CompressFormat.JPEG, 92, out)
                }
                // The old target is deleted first because File.renameTo onto an existing file can
                // fail on some platforms; if the rename fails anyway, copyTo writes straight into
                // the final name.
                if (cacheFile.exists()) cacheFile.delete()
                if (!tmpFile.renameTo(cacheFile)) {
                    tmpFile.copyTo(cacheFile, overwrite = true)
                    tmpFile.delete()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to write detail JPEG for ${photoId.take(8)}…", e)
                tmpFile.delete()
                // A write failure still hands back the in-memory bitmap, with file set to null.
                return BakeResult(file = null, bitmap = scaledBmp)
            }
            Analytics.track(
                "bakeNow",
                "tier" to "detail",
                "sourceW" to sourceBitmap.width,
                "sourceH" to sourceBitmap.height,
                "bakedW" to scaledBmp.width,
                "bakedH" to scaledBmp.height,
            )
            // Trimming runs only after a successful write.
            trimCache(context)
            BakeResult(file = cacheFile, bitmap = scaledBmp)
        } catch (e: Exception) {
            // Any failure outside the disk write yields null rather than a partial result.
            Log.w(TAG, "Failed to bake detail image for ${photoId.take(8)}…", e)
            null
        }
    }

    /**
     * Deletes every file starting with the sanitized id plus an underscore, covering all
     * rotations, tiers and album copies for that id.
     */
    fun delete(context: Context, photoId: String) {
        getCacheDirectory(context)
            .listFiles()
            .orEmpty()
            .filter { it.name.startsWith("${sanitizeFileName(photoId)}_") }
            .forEach { it.delete() }
    }

    fun isRotatedDisplayPath(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        // This is a plain substring test for the cache directory name anywhere in the path.
        return path.contains("/${CACHE_DIR_NAME}/")
    }

    fun matchesRotation(rotationDegrees: Int, path: String?): Boolean {
        val expected = normalizeRotation(rotationDegrees)
        if (path.isNullOrBlank() || !isRotatedDisplayPath(path)) {
            return false
        }
        // Takes the Uri's last segment and falls back to the text after the final slash.
        val name = runCatching { Uri.parse(path).lastPathSegment }
            .getOrNull()
            ?: path.substringAfterLast('/')
        // Captures the rotation from names shaped by buildCacheKey for the grid and detail tiers;
        // album export names do not match, so they yield null.
        val baked = Regex(
            """_(0|90|180|270)_(grid|detail)_[0-9a-f]{$IMAGE_HASH_LENGTH}\.jpg$""",
            RegexOption.IGNORE_CASE
        )
            .find(name)
            ?.groupValues
            ?.get(1)
            ?.toIntOrNull()
        // A name that does not match leaves baked null, so the result is false.
        return expected == baked
    }

    /**
     * mkdirs runs on each call, so the directory exists before anything is read or written.
     */
    fun getCacheDirectory(context: Context): File =
        File(context.cacheDir, CACHE_DIR_NAME).apply { mkdirs() }

    fun getCacheFile(
        context: Context,
        photoId: String,
        rotationDegrees: Int,
        imagePath: String,
        imageSize: ImageSize,
    ): File {
        return File(
            getCacheDirectory(context),
            "${buildCacheKey(photoId, rotationDegrees, imagePath, imageSize)}.jpg"
        )
    }

    fun sanitizeFileName(value: String): String {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, and the result is cut to 80 characters.
        return value.replace(Regex("[^A-Za-z0-9._-]"), "_").take(80)
    }

    fun normalizeRotation(rotation: Int): Int {
        // Maps any integer into 0 to 359; for example -90 gives (-90 + 360) % 360 = 270, and 450
        // gives 90.
        return ((rotation % 360) + 360) % 360
    }

    fun needsRotationBake(rotationDegrees: Int, imagePath: String): Boolean {
        val rotation = normalizeRotation(rotationDegrees)
        return rotation != 0 && imagePath.isNotBlank() && !isRotatedDisplayPath(imagePath)
    }

    /**
     * Decodes a local source file with a bounded sample size when the size has no variant,
     * falling back to the drawable's bitmap.
     */
    fun decodeSource(url: String, imageSize: ImageSize, drawable: Drawable): Bitmap? {
        // Only sizes with no variant try the local file; sizes with a variant go straight to the
        // drawable.
        if (imageSize.variant == null) {
            val decoded = runCatching {
                val uri = Uri.parse(url)
                when {
                    // A missing scheme is treated as a plain file path.
                    uri.scheme == null || uri.scheme == "file" -> {
                        val path = uri.path ?: return@runCatching null
                        val file = File(path)
                        if (!file.exists() || file.length() == 0L) {
                            return@runCatching null
                        }
                        val probeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(path, probeOptions)
                        val sourceW = probeOptions.outWidth
                        val sourceH = probeOptions.outHeight
                        if (sourceW <= 0 || sourceH <= 0) return@runCatching null

                        // Sample only to bound memory.
                        val maxEdge = max(sourceW, sourceH)
                        var sampleSize = 1
                        val maxPixels = 100_000_000L
                        // Doubles until both the long edge is at most 8192 and the pixels are at
                        // most 100M; for example 20000x10000 needs sampleSize 4, giving a 5000
                        // edge and 12.5M pixels.
                        while (maxEdge / sampleSize > MAX_DECODE_BOUND ||
                            sourceW.toLong() * sourceH / (sampleSize.toLong() * sampleSize) > maxPixels
                        ) {
                            sampleSize *= 2
                        }
                        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                        BitmapFactory.decodeFile(path, decodeOptions)?.takeIf { !it.isRecycled }
                    }
                    else -> null
                }
            }.getOrNull()
            // Logged whether or not the decode succeeded, with null recorded as the text "null".
            Analytics.track(
                "bakeSource",
                "tier" to imageSize.tier,
                "url" to Analytics.summarizeUrl(url),
                "decoded" to (decoded?.let { "${it.width}x${it.height}" } ?: "null"),
            )
            if (decoded != null) {
                return decoded
            }
        }

        fun trackFallback(bmp: Bitmap): Bitmap {
            Analytics.track(
                "bakeSource",
                "tier" to imageSize.tier,
                "fallbackDrawable" to "${bmp.width}x${bmp.height}",
            )
            return bmp
        }
        // A recycled or null bitmap here returns null with no further fallback.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap?.takeIf { !it.isRecycled }?.let(::trackFallback)
        }

        // Drawables with no positive intrinsic size cannot be rasterized, so the method returns
        // null.
        val w = drawable.intrinsicWidth.takeIf { it > 0 } ?: return null
        val h = drawable.intrinsicHeight.takeIf { it > 0 } ?: return null
        return runCatching {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = Canvas(bitmap)
                // The drawable's bounds are restored after drawing, so other users of it keep
                // their layout.
                val oldBounds = drawable.copyBounds()
                drawable.setBounds(0, 0, w, h)
                drawable.draw(canvas)
                drawable.bounds = oldBounds
            }
        }.getOrNull()?.let(::trackFallback)
    }

    /**
     * Rotate [bitmap] by [rotation] normalized degrees and downscale so the longer
     * source edge is ≤ [maxLongEdge] px.
     */
    fun rotateAndScale(bitmap: Bitmap, rotation: Int, maxLongEdge: Int?): Bitmap? {
        val srcLong = max(bitmap.width, bitmap.height).coerceAtLeast(1)
        // The scale is min(1, maxLongEdge / long edge) and never upscales; for example a 4000 long
        // edge with a limit of 2000 gives 0.5.
        val scale = maxLongEdge?.let { minOf(1f, it.toFloat() / srcLong) } ?: 1f

        val matrix = Matrix().apply {
            postRotate(rotation.toFloat())
            if (scale < 1f) {
                postScale(scale, scale)
            }
        }
        // createBitmap sizes the output to the transformed bounds, so a 90 or 270 degree turn
        // swaps width and height; filtering smooths the resample.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun trimCache(context: Context) {
        // Caps the baked directory at MAX_CACHE_BYTES (256 MiB).
        FileCacheTrimmer.trimDirectory(File(context.cacheDir, CACHE_DIR_NAME), MAX_CACHE_BYTES, TAG)
    }

    private const val MAX_DECODE_BOUND = 8192
    private const val IMAGE_HASH_LENGTH = 24
    private const val MAX_CACHE_BYTES = 268_435_456L

    private const val CACHE_DIR_NAME = "rotated_display_images"
    private const val TAG = "RotatedDisplayImageCache"

    val inFlightKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet<String>()
    val memoryCache = ConcurrentHashMap<String, Any>()
}
