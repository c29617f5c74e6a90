package unnamed

/**
 * Sizes of cached copies of a photo. [tag] names the OSS disk cache file; [tier] keys the rotated
 * display cache, and [variant], when set, names a derived source instead of the file itself.
 */
enum class ImageSize(val tag: String, val tier: String, val variant: String? = null) {
    THUMB_200("thumb200", "thumb"),
    DETAIL_2048("detail2048", "detail2048"),
    ORIGINAL("original", "original"),
    GRID("grid", "grid"),
    DETAIL("detail", "detail"),
}
