package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

/** Settles the zoom at [targetScale] when its animation ends and reports the new scale. */
class ScaleAnimatorListener(val handler: ImageZoomHandler, val targetScale: Float, val imageView: ImageView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        handler.scale = targetScale
        handler.updateBounds()
        handler.updateMatrix()
        handler.scaleListener?.invoke(targetScale)
    }
}
