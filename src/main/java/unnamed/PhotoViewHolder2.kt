package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One page of the photo pager: the zoomable image, a notice label, a spinner and a permission button. */
class PhotoViewHolder2(
    root: View,
    val frame: PhotoFrameLayout,
    val image: RotatableImageView,
    val label: TextView,
    val progressBar: ProgressBar,
    val permissionButton: TextView,
) : RecyclerView.ViewHolder(root) {
    /** The photo shown on this page, null while recycled. */
    var photoId: String? = null
    var needsReset = false
    var zoomHandler: ImageZoomHandler? = null
    var zoomFactor = 1f
    var selected = false
    private var detailPending = false
    private var rotationDisplayed = false

    val imageView: RotatableImageView get() = image

    /** Shows [selected] on the page's frame. */
    fun applySelection() {
        frame.isSelected = selected
    }

    /** The label that tells why the page's photo could not be shown. */
    val errorView: TextView get() = label

    /** Back to the page's resting zoom: unscaled, in place, fully opaque. */
    fun reset() {
        image.animate().cancel()
        image.translationX = 0f
        image.translationY = 0f
        image.scaleX = 1f
        image.scaleY = 1f
        image.alpha = 1f
        zoomHandler?.let { handler ->
            handler.scale = handler.fitScale
            handler.updateBounds()
            handler.updateMatrix()
        }
    }

    /** Shows [drawable] turned by [degrees], with the spinner gone. */
    fun applyRotatedDrawable(drawable: Drawable, degrees: Float) {
        image.setImageDrawable(drawable)
        image.setPendingRotation(degrees)
        image.updateImageMatrix()
        setRotationDisplayed(degrees != 0f)
        progressBar.visibility = View.GONE
    }

    fun showRotated(drawable: Drawable, degrees: Float) = applyRotatedDrawable(drawable, degrees)

    fun setRotationDisplayed(displayed: Boolean) {
        rotationDisplayed = displayed
        if (!displayed) image.setPendingRotation(null)
    }

    /** While the full image is still on its way the spinner shows over whatever is shown. */
    fun setDetailPending(pending: Boolean) {
        detailPending = pending
        progressBar.visibility = if (pending) View.VISIBLE else View.GONE
    }

    fun showPlaceholder(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        if (show) image.setImageDrawable(null)
    }

    /** The spinner, the tap-to-act button and the message line, under the names the bind handler uses. */
    val loadingView: ProgressBar get() = progressBar
    val actionView: TextView get() = permissionButton
    val secondaryActionView: TextView get() = label
    val boundPhotoId: String? get() = photoId
    val root: PhotoFrameLayout get() = frame

    /** Redraws the page after a bind changed it. */
    fun refresh() {
        frame.invalidate()
    }

    /** Shows [drawable] behind the photo at [alpha], as the page's backdrop. */
    fun applyBackground(drawable: Drawable, alpha: Float) {
        frame.background = drawable.constantState?.newDrawable()?.mutate()?.also { it.alpha = (alpha * 255).toInt().coerceIn(0, 255) }
    }

    fun setBackgroundVisible(visible: Boolean) {
        frame.background?.alpha = if (visible) 255 else 0
    }
}
