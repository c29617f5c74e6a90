package unnamed

import android.animation.ValueAnimator
import android.view.View

/** Applies an animator's Float value to a view: kind 7 to its rotation, any other kind to its X and Y scale. */
class ImageScaleUpdateListener(val kind: Byte, val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        if (kind.toInt() == 7) {
            view.rotation = value
            return
        }
        view.scaleX = value
        view.scaleY = value
    }
}
