/*
 * Holds three string ID sets; data class equality compares all three.
 */
package unnamed

data class HalfSplitMergeSuppression(
    val sourcePhotoIds: Set<String>,
    val originalAssetIdentifiers: Set<String>,
    val baiduFsids: Set<String>,
)
