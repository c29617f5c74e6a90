package unnamed

import java.util.Locale

/**
 * Classifies image URLs for OSS image processing: which ones an `x-oss-process` parameter may be
 * added to, and the processing parameter for a target width.
 */
object UrlChecks {
    /** Hosts that serve the app's OSS images. */
    @JvmField
    val urlSet: Set<String> = setOf("aliyuncs.com", "cdn.media.example")

    /** Local and inline sources, which are never rewritten. */
    @JvmStatic
    fun isPassThrough(url: String): Boolean {
        val lower = url.trim().lowercase(Locale.ROOT)
        return lower.startsWith("content://") || lower.startsWith("file://") || lower.startsWith("data:") ||
            lower.startsWith("android.resource://")
    }

    /** URLs that already carry processing or are signed, so adding a parameter would break them. */
    @JvmStatic
    fun isNonProcessable(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        return lower.contains("x-oss-process=") || isUnmodifiableUrl(url)
    }

    /** Signed URLs: any change to their query invalidates the signature. */
    @JvmStatic
    fun isUnmodifiableUrl(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        return lower.contains("signature=") || lower.contains("x-oss-signature") || lower.contains("x-amz-signature")
    }

    /** Whether [data] is an OSS image that takes processing parameters. */
    @JvmStatic
    fun supportsOss(data: Any?): Boolean {
        val url = data as? String ?: return false
        if (isPassThrough(url) || isNonProcessable(url)) return false
        val lower = url.lowercase(Locale.ROOT)
        return lower.contains("/api/oss/") || urlSet.any { lower.contains(it) }
    }

    /** Whether a resolved OSS URL still lacks a processing parameter. */
    @JvmStatic
    fun needsSignature(url: String): Boolean = !isNonProcessable(url)

    /** The OSS processing that scales an image to [width] pixels wide as WebP. */
    @JvmStatic
    fun formatProcessParam(width: Int): String = "image/resize,w_$width/format,webp"

    @JvmStatic
    fun signatureFor(width: Int): String = formatProcessParam(width)
}
