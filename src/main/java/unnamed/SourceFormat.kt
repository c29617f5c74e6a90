package unnamed

import java.util.Locale

/**
 * The format of a source image for the proxy transcoder. [ImageTranscoder] decodes by ordinal:
 * TIFF (3) has its own decoder, RAW (8) and UNKNOWN (9) are refused.
 */
enum class SourceFormat {
    JPEG,
    PNG,
    WEBP,
    TIFF,
    BMP,
    HEIF,
    AVIF,
    GIF,
    RAW,
    UNKNOWN;

    companion object {
        /** The format a MIME type names, or null for a missing or unknown type. */
        @JvmStatic
        fun fromMimeType(mimeType: String?): SourceFormat? =
            when (mimeType?.substringBefore(';')?.trim()?.lowercase(Locale.ROOT)) {
                "image/jpeg", "image/jpg", "image/pjpeg" -> JPEG
                "image/png" -> PNG
                "image/webp" -> WEBP
                "image/tiff", "image/tif", "image/x-tiff", "application/tiff", "application/x-tiff" -> TIFF
                "image/bmp", "image/x-ms-bmp" -> BMP
                "image/heic", "image/heif", "image/heic-sequence", "image/heif-sequence" -> HEIF
                "image/avif" -> AVIF
                "image/gif" -> GIF
                "image/x-adobe-dng", "image/dng", "image/x-raw" -> RAW
                else -> null
            }
    }
}
