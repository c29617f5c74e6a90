package unnamed

import android.animation.ValueAnimator
import android.view.View

/** Applies an animator's Float value to a view's X and Y scale. */
class ImageScaleUpdateListener(val kind: Byte, val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        view.scaleX = value
        view.scaleY = value
    }
}
