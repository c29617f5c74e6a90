package unnamed

/** What identifies the originals of half-frame split photos: source ids, asset identifiers and Baidu fsids. */
data class HalfSplitIdentifiers(
    val sourcePhotoIds: Set<String>,
    val originalAssetIdentifiers: Set<String>,
    val baiduFsids: Set<Long>,
)
