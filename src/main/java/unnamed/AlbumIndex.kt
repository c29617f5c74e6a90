package unnamed

/**
 * Star-projected types, so readers must cast elements themselves.
 */
data class AlbumIndex(
    val albums: List<*>,
    val albumImagesById: Map<*, *>,
    val allImageIds: Set<*>
)
