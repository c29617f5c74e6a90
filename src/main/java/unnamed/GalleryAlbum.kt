/*
 * Holds one album's id, name, optional cover URI and item count.
 */
package unnamed

import android.net.Uri

data class GalleryAlbum(
    @JvmField val albumId: Long,
    val name: String,
    @JvmField val coverUri: Uri?,
    @JvmField val count: Int
)
