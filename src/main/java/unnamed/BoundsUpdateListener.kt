/*
 * Each animation frame moves the handler's image rectangle edge by edge between the two
 * rectangles, using the animated fraction, then has the handler rebuild its matrix from the new
 * rectangle.
 */
package unnamed

import android.animation.ValueAnimator
import android.graphics.RectF
import android.widget.ImageView

/** Moves the zoomed image from [from] to [to] as the animation runs. */
class BoundsUpdateListener(val handler: ImageZoomHandler, val from: RectF, val to: RectF, val imageView: ImageView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must be set up to produce Float values, or this cast fails on the first
        // frame.
        val f = animation.animatedValue as Float
        handler.imageRect.set(
            ImageZoomHandler.lerp(f, from.left, to.left),
            ImageZoomHandler.lerp(f, from.top, to.top),
            ImageZoomHandler.lerp(f, from.right, to.right),
            ImageZoomHandler.lerp(f, from.bottom, to.bottom),
        )
        // Runs after the rectangle is set, so the drawn image follows the rectangle on each frame.
        handler.updateMatrix()
    }
}
