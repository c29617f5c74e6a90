/*
 * Carries a thumbnail file path plus its source image's width and height.
 */
package unnamed

data class TiffThumbnailResult(
    val thumbnailPath: String,
    val sourceWidth: Int,
    val sourceHeight: Int
)
