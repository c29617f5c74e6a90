package com.selrotec.data.remote.coil

import coil.decode.ImageSource
import kotlin.io.use
import org.beyka.tiffbitmapfactory.TiffBitmapFactory

internal const val TAG = "TiffBitmapDecoder"

/** TIFF MIME type */
internal val TIFF_MIME_TYPES = setOf(
    "image/tiff",
    "image/tif",
    "image/x-tiff",
    "application/tiff"
)



internal fun calculateInSampleSize(
    sourceWidth: Int,
    sourceHeight: Int,
    requestWidth: Int,
    requestHeight: Int
): Int {
    // Any non-positive size, such as a request of 0, means no subsampling.
    if (sourceWidth <= 0 || sourceHeight <= 0 || requestWidth <= 0 || requestHeight <= 0) return 1
    var inSampleSize = 1
    val halfWidth = sourceWidth / 2
    val halfHeight = sourceHeight / 2
    // Doubles while half the source still covers the request, so the result is a power of two.
    // Example: 4000x3000 requested at 1000x750 gives 4, because 2000/2=1000 and 1500/2=750 still
    // pass but 2000/4=500 fails.
    while (halfWidth / inSampleSize >= requestWidth && halfHeight / inSampleSize >= requestHeight) {
        inSampleSize *= 2
    }
    return inSampleSize.coerceAtLeast(1)
}

/**
 * Whether options is compatible with the current native library.
 * Static check: TiffBitmapFactory.Options must have inThrowException; if it is missing, callers fall back to the standard decoder.
 */
internal fun optionsCompatibleWithNative(): Boolean {
    return try {
        val c = TiffBitmapFactory.Options::class.java
        // Throws NoSuchFieldException when the loaded Options class lacks the field.
        c.getDeclaredField("inThrowException")
        true
    } catch (e: NoSuchFieldException) {
        false
    }
}

/**
 * Check if source file has TIFF magic header ("II*\0" / "MM\0*" / BigTIFF).
 * Detection-only — does not consume the stream. Source exception silently returns false.
 */
internal fun hasTiffHeader(source: ImageSource): Boolean {
    return runCatching {
        // peek() reads ahead without consuming, so whichever decoder is picked still sees the
        // whole stream.
        source.source().peek().use { peek ->
            if (!peek.request(4)) return@use false
            val header = peek.readByteArray(4)
            val isLE = header[0] == 0x49.toByte() && header[1] == 0x49.toByte()
            val isBE = header[0] == 0x4D.toByte() && header[1] == 0x4D.toByte()
            when {
                // 0x2A marks classic TIFF and 0x2B BigTIFF; in big-endian files that byte comes
                // last.
                isLE && (header[2] == 0x2A.toByte() || header[2] == 0x2B.toByte()) && header[3] == 0x00.toByte() -> true
                isBE && header[2] == 0x00.toByte() && (header[3] == 0x2A.toByte() || header[3] == 0x2B.toByte()) -> true
                else -> false
            }
        }
    }.getOrDefault(false)
}
