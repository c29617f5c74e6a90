/*
 * Gallery image together with its MIME type and two string keys.
 */
package unnamed

data class SupplementalGalleryImage(
    val image: GalleryImage,
    val dedupeKey: String,
    val weakKey: String,
    val mimeType: String
)
