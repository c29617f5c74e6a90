/*
 * Steps a zoom animation frame by frame. Each update takes one fraction, interpolates scale and
 * top-left corner with it, and rebuilds the image rectangle from them.
 */
package unnamed

import android.animation.ValueAnimator
import android.widget.ImageView

/** Animates the zoomed image's scale and top-left corner toward their targets. */
class ScaleAnimationListener(
    val handler: ImageZoomHandler,
    val startScale: Float,
    val targetScale: Float,
    val startX: Float,
    val targetX: Float,
    val startY: Float,
    val targetY: Float,
    val imageView: ImageView,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val f = animation.animatedValue as Float
        val scale = ImageZoomHandler.lerp(f, startScale, targetScale)
        handler.scale = scale
        val left = ImageZoomHandler.lerp(f, startX, targetX)
        val top = ImageZoomHandler.lerp(f, startY, targetY)
        // Right and bottom come from the image size times the current scale, so a 100-pixel-wide
        // image at scale 1.5 spans 150.
        handler.imageRect.set(left, top, left + handler.imageWidth * scale, top + handler.imageHeight * scale)
        // The matrix is rebuilt last, after scale and rectangle are both set.
        handler.updateMatrix()
    }
}
