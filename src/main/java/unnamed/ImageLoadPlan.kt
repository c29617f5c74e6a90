/*
 * Describes one image load and derives its cache key.
 */
package unnamed

data class ImageLoadPlan(
    @JvmField val photoId: String,
    @JvmField val tier: ImageSize3,
    @JvmField val source: String,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val rotation: Int,
    @JvmField val imageVersion: Int?
) {
    /**
     * The parts are joined with "|". Sizes are floored at 1 and rotation is normalised into
     * 0..359, so -90 gives 270. Home thumbnails are keyed by photo id instead of source.
     */
    @JvmField val cacheKey: String = listOf(
        "native_gallery",
        "oss_webp_v1",
        tier.key,
        photoId,
        "${width.coerceAtLeast(1)}x${height.coerceAtLeast(1)}",
        ((rotation % 360) + 360) % 360,
        imageVersion ?: 0,
        if (tier == ImageSize3.HOME_THUMB) "photo:$photoId" else PhotoImageBinder.stripSensitiveParams(source)
    ).joinToString("|")

    /**
     * Leaves out cacheKey.
     */
    override fun toString(): String =
        "Plan(photoId=$photoId, tier=$tier, data=$source, width=$width, height=$height, rotation=$rotation, imageVersion=$imageVersion)"
}
