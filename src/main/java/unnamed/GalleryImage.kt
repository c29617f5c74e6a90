/*
 * Immutable record of one gallery image: its id, uri, timestamps and bucket.
 */
package unnamed

import android.net.Uri

data class GalleryImage(
    val id: Long,
    val uri: Uri,
    @JvmField val dateAdded: Long,
    @JvmField val dateTaken: Long,
    @JvmField val displayName: String,
    val bucketId: Long,
    val bucketName: String
)
