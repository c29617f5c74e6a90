package unnamed

/**
 * The gallery's albums, its images grouped by album id, and the ids of all images.
 */
data class AlbumIndex(
    val albums: List<GalleryAlbum>,
    val imagesByAlbumId: Map<Long, List<GalleryImage>>,
    val allImageIds: Set<Long>
)
