package unnamed

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * One cell of a roll's photo grid: the image in a frame that keeps the cell's aspect ratio, a
 * placeholder overlay, and the selection overlay and indicator.
 */
class PhotoViewHolder3(val container: AspectRatioFrameLayout) : RecyclerView.ViewHolder(container) {
    val imageView = RotatableImageView2(container.context)
    val overlayView = View(container.context)
    val selectedOverlay = View(container.context)
    val selectionIndicator = View(container.context)

    /** The photo this cell was last bound to. */
    var boundPhotoId: String? = null
    var title: String? = null
    var renderMode: RotationMode? = null
    var rawSourceUrl: String? = null
    var openDisplayUrl: String? = null
    var backgroundFit: Boolean? = null
    var roundedCorners: Boolean? = null
    var lastSpanCount: Int? = null
    var lastFit: Boolean? = null
    var currentAnimator: ValueAnimator? = null
    var placeholderColor: Int = Color.rgb(232, 232, 236)

    val image: RotatableImageView2 get() = imageView
    val ratioLayout: AspectRatioFrameLayout get() = container

    init {
        val density = container.resources.displayMetrics.density
        container.layoutParams = RecyclerView.LayoutParams(-1, -2)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        container.addView(imageView, FrameLayout.LayoutParams(-1, -1))
        overlayView.setBackgroundColor(placeholderColor)
        overlayView.visibility = View.GONE
        container.addView(overlayView, FrameLayout.LayoutParams(-1, -1))
        selectedOverlay.setBackgroundColor(Color.argb(90, 0, 122, 255))
        selectedOverlay.visibility = View.GONE
        container.addView(selectedOverlay, FrameLayout.LayoutParams(-1, -1))
        val size = (22 * density).toInt()
        selectionIndicator.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.argb(60, 0, 0, 0))
            setStroke((2 * density).toInt(), Color.WHITE)
        }
        selectionIndicator.visibility = View.GONE
        container.addView(selectionIndicator, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END).apply {
            val margin = (6 * density).toInt()
            setMargins(margin, margin, margin, margin)
        })
    }
}
