package unnamed

import java.util.Locale

/**
 * Identity and type checks for gallery rows, so an image listed both by the MediaStore Images
 * table and by the Files table is shown once.
 */
object MediaUriHelper {
    /** Image files the Images table may leave out (TIFF, DNG and camera raw). */
    val extensions: List<String> = listOf("tif", "tiff", "dng", "cr2", "cr3", "nef", "arw", "raf", "orf", "rw2", "pef", "srw")

    val mimeTypes: List<String> = listOf(
        "image/tiff", "image/tif", "image/x-tiff", "application/tiff", "application/x-tiff",
        "image/x-adobe-dng", "image/dng", "application/octet-stream",
    )

    fun hasImageExtension(name: String?): Boolean =
        name != null && name.substringAfterLast('.', "").lowercase(Locale.ROOT) in extensions

    /** The file's absolute path when known, else its relative path and name; bucket and size otherwise. */
    fun buildKey(displayName: String, path: String?, absolutePath: String?, rawBucketId: Long, size: Long): String = when {
        absolutePath != null -> "abs:" + absolutePath.lowercase(Locale.ROOT)
        path != null -> "rel:" + (path.trimEnd('/') + "/" + displayName).lowercase(Locale.ROOT)
        else -> "bucket:$rawBucketId:$size:" + displayName.lowercase(Locale.ROOT)
    }

    /** Bucket, size and name: matches a file whose paths the two tables report differently. */
    fun buildAlias(rawBucketId: Long, size: Long, displayName: String): String =
        "alias:$rawBucketId:$size:" + displayName.lowercase(Locale.ROOT)
}

/** A gallery image found only through the Files table, with its identity [key], [alias] and MIME type. */
data class SupplementalMediaId(val image: GalleryImage, val key: String, val alias: String, val mimeType: String)
