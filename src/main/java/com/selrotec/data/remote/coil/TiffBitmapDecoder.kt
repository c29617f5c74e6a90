/*
 * Decodes TIFF images for Coil through the native TiffBitmapFactory, which reads from a File, not
 * a stream. Factory.create accepts a source when its MIME type, or else its first four bytes, mark
 * it as TIFF, but only if the native library loaded and its Options class has inThrowException;
 * otherwise it returns null so another decoder can handle the image. decode() resolves a file (the
 * source's own, a cache file named from diskCacheKey, or a temp file), reads bounds only, picks a
 * power-of-two inSampleSize from the requested pixel size, then fully decodes with the same memory
 * budget. A failure after the file is resolved is logged and thrown as IllegalStateException, and
 * a temp file is deleted once decoding ends or fails.
 */
package com.selrotec.data.remote.coil

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import coil.ImageLoader
import coil.decode.DecodeResult
import coil.decode.Decoder
import coil.decode.ImageSource
import coil.fetch.SourceResult
import coil.request.Options
import coil.size.Dimension
import java.io.File
import kotlin.io.use
import org.beyka.tiffbitmapfactory.TiffBitmapFactory
import unnamed.Logger2

/**
 * TIFF decoder.
 *
 * file strategy：
 *  1. source.file() when available.
 *  2. fallback: copy stream -> cache file keyed by diskCacheKey, or temp file deleted after decode when there is no key.
 *
 * Decode strategy：
 *  1. Headers first (bounds only) -> select inSampleSize -> full decode.
 *  2. A memory budget is passed via Options.inAvailableMemory (bytes).
 */
class TiffBitmapDecoder(
    private val source: ImageSource,
    private val options: Options
) : Decoder {

    override suspend fun decode(): DecodeResult? {
        // Repeats the Factory's field check, so a decoder built some other way returns null
        // instead of decoding.
        if (!optionsCompatibleWithNative()) {
            Logger2.logErrorMessage("TiffBitmapFactory.Options incompatible with native lib (inThrowException missing), TIFF decode disabled")
            return null
        }

        // Set only on the no-key path; the finally block deletes it, while keyed cache files are
        // kept for reuse.
        var tempTiffFile: File? = null
        // source.file() throws when the source has no backing file; runCatching sends that case to
        // the copy fallback.
        val file: File = runCatching { source.file().toFile() }.getOrElse {
            val cacheDir = File(options.context.cacheDir, "coil_tiff")
            cacheDir.mkdirs()
            val diskKey = options.diskCacheKey
            // With no disk key there is no stable name to reuse, so the stream goes to a one-off
            // temp file.
            if (diskKey.isNullOrBlank()) {
                Log.d(TAG, "source.file() unavailable & no diskCacheKey, copying to temp file (will delete after decode)")
                val tmp = File.createTempFile("coil_tiff_", ".tif", options.context.cacheDir)
                tempTiffFile = tmp
                runCatching {
                    source.source().inputStream().use { input ->
                        tmp.outputStream().use { output -> input.copyTo(output) }
                    }
                }.onFailure {
                    // A partial copy is removed before the error is rethrown; the outer
                    // try/finally has not started yet.
                    tmp.delete()
                    throw it
                }
                tmp
            } else {
                val safeKey = diskKey.replace(Regex("[^A-Za-z0-9_\\-]"), "_").take(120)
                val target = File(cacheDir, "$safeKey.tif")
                // A non-empty file left by an earlier decode with the same key is reused without
                // reading the stream.
                if (target.exists() && target.length() > 0) {
                    Log.d(TAG, "TIFF temp cache hit: ${target.name} (${target.length() / 1024}KB)")
                } else {
                    Log.d(TAG, "TIFF temp cache miss, copying stream → ${target.name}")
                    // Ensure atomic write: copy to temporary file first, then rename to target
                    val tmp = File.createTempFile("${target.name}.", ".tmp", cacheDir)
                    runCatching {
                        source.source().inputStream().use { input ->
                            tmp.outputStream().use { output -> input.copyTo(output) }
                        }
                        // If the rename fails, the contents are copied to the target and the temp
                        // file removed.
                        if (!tmp.renameTo(target)) {
                            tmp.copyTo(target)
                            tmp.delete()
                        }
                    }.onFailure {
                        tmp.delete()
                        throw it
                    }
                }
                target
            }
        }
        try {
            val fileSize = file.length()
            val runtime = Runtime.getRuntime()
            // Heap still available to grow into: the max heap minus the used part, floored at 0.
            val freeMemory = (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())).coerceAtLeast(0L)
            // Memory budget: 8x file size, at least 256 MB, at most max(512 MB, half of the free heap)
            val inAvailableMemory = (fileSize * 8L)
                .coerceAtLeast(256L * 1024 * 1024)
                .coerceAtMost(maxOf(512L * 1024 * 1024, freeMemory / 2))

            // First pass reads only width and height, so no pixel memory is allocated before the
            // sample size is known.
            val bounds = TiffBitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inThrowException = true
                this.inAvailableMemory = inAvailableMemory
            }
            val boundsStatus = runCatching {
                TiffBitmapFactory.decodeFile(file, bounds)
            }
            // Native errors surface as exceptions because inThrowException is set; they are logged
            // and rethrown with the original cause.
            if (boundsStatus.isFailure) {
                val t = boundsStatus.exceptionOrNull()
                Log.e(
                    TAG,
                    "TIFF bounds decode failed: file=${file.name} size=${fileSize / 1024}KB " +
                            "budget=${inAvailableMemory / 1024 / 1024}MB err=${t?.message}", t
                )
                throw IllegalStateException("Failed to read TIFF bounds (${t?.message}): ${file.absolutePath}", t)
            }
            // Bounds that decode without error but give a non-positive size are treated as a
            // failure too.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                Log.e(
                    TAG,
                    "TIFF bounds invalid: file=${file.name} size=${fileSize / 1024}KB " +
                            "outW=${bounds.outWidth} outH=${bounds.outHeight}"
                )
                throw IllegalStateException("Failed to read TIFF bounds (zero size): ${file.absolutePath}")
            }

            // Undefined or non-pixel dimensions become 0, which makes calculateInSampleSize return
            // 1 (full size). E.g. source 4000x3000, request 1000x1000: halves are 2000x1500,
            // sample 1 passes, sample 2 gives 1000x750, which fails, so the result is 2.
            val requestedWidth = (options.size.width as? Dimension.Pixels)?.px ?: 0
            val requestedHeight = (options.size.height as? Dimension.Pixels)?.px ?: 0
            val inSampleSize = calculateInSampleSize(
                bounds.outWidth,
                bounds.outHeight,
                requestedWidth,
                requestedHeight
            )

            val decodeStatus = runCatching {
                val decodeOpts = TiffBitmapFactory.Options().apply {
                    this.inSampleSize = inSampleSize
                    inThrowException = true
                    this.inAvailableMemory = inAvailableMemory
                }
                TiffBitmapFactory.decodeFile(file, decodeOpts)
            }
            // The trailing elvis applies to the whole if-expression: a decode that neither throws
            // nor returns a bitmap also becomes IllegalStateException.
            val finalBitmap = if (decodeStatus.isFailure) {
                val t = decodeStatus.exceptionOrNull()
                Log.e(
                    TAG,
                    "TIFF decode failed: file=${file.name} size=${fileSize / 1024}KB " +
                            "src=${bounds.outWidth}x${bounds.outHeight} sample=$inSampleSize " +
                            "budget=${inAvailableMemory / 1024 / 1024}MB err=${t?.message}", t
                )
                throw IllegalStateException("Failed to decode TIFF (${t?.message}): ${file.absolutePath}", t)
            } else {
                decodeStatus.getOrNull()
            }
                ?: throw IllegalStateException("Failed to decode TIFF (native returned null, format may be unsupported): ${file.absolutePath}")

            Log.d(
                TAG,
                "TIFF decode ok: file=${file.name} size=${fileSize / 1024}KB " +
                        "src=${bounds.outWidth}x${bounds.outHeight} sample=$inSampleSize " +
                        "out=${finalBitmap.width}x${finalBitmap.height}"
            )
            // Any sample size above 1 means the bitmap is smaller than the source, which Coil
            // records as sampled.
            return DecodeResult(
                drawable = BitmapDrawable(options.context.resources, finalBitmap),
                isSampled = inSampleSize > 1
            )
        } finally {
            // Only the no-key temp file is deleted here; the cache file named from diskCacheKey
            // stays on disk.
            tempTiffFile?.delete()
        }
    }

    class Factory : Decoder.Factory {
        /**
         * Loaded at most once per Factory instance, on the first create() that sees a TIFF.
         */
        private val nativeAvailable by lazy { loadNativeLibrary() }

        override fun create(
            result: SourceResult,
            options: Options,
            imageLoader: ImageLoader
        ): Decoder? {
            // Drops MIME parameters and case, e.g. "Image/TIFF; x=1" becomes "image/tiff".
            val mime = result.mimeType?.substringBefore(";")?.lowercase()
            val mimeMatch = mime in TIFF_MIME_TYPES
            // Fallback: if MIME does not match (misdetection/missing), check file header if readable
            val headerMatch = !mimeMatch && hasTiffHeader(result.source)
            if (!mimeMatch && !headerMatch) return null
            if (!nativeAvailable) {
                Log.w(
                    TAG,
                    "TIFF detected (mime=$mime, header=$headerMatch) but native lib unavailable, falling back to standard decoder"
                )
                return null
            }
            if (!optionsCompatibleWithNative()) {
                Log.w(
                    TAG,
                    "TIFF detected but TiffBitmapFactory.Options missing inThrowException (Java/native mismatch), falling back to standard decoder"
                )
                return null
            }
            Log.d(
                TAG,
                "TIFF matched (mime=$mime, header=$headerMatch), using TiffBitmapDecoder"
            )
            return TiffBitmapDecoder(
                source = result.source,
                options = options
            )
        }

        private companion object {
        /**
         * Returns false instead of throwing when the .so is missing for this ABI, which makes
         * create() return null for TIFFs.
         */
        private fun loadNativeLibrary(): Boolean = try {
            System.loadLibrary("tifffactory")
            true
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "TIFF native library unavailable on this ABI, TIFF preview disabled")
            false
        }
    }
}
}
