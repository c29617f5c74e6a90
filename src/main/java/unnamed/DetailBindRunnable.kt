package unnamed

import com.selrotec.data.model.Photo

/**
 * Runs after a single-column cell was laid out: once its image knows its real size, the cell takes
 * the image's aspect ratio.
 */
class DetailBindRunnable(
    val holder: PhotoViewHolder3,
    val photoId: String,
    val adapter: PhotoGridAdapter,
    val photo: Photo,
    val kind: Byte,
) : Runnable {
    override fun run() {
        if (holder.boundPhotoId != photoId) return
        val drawable = holder.imageView.drawable ?: return
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        if (w <= 0 || h <= 0) return
        val quarterTurn = holder.renderMode == RotationMode.RAW_WITH_VIEW_ROTATION && (photo.rotation % 180 + 180) % 180 == 90
        val ratio = if (quarterTurn) h.toFloat() / w else w.toFloat() / h
        if (kotlin.math.abs(holder.container.aspectRatio - ratio) > 0.01f) {
            holder.container.aspectRatio = ratio
            holder.container.requestLayout()
        }
    }
}
