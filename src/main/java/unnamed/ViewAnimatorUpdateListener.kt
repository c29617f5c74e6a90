package unnamed

import android.animation.ValueAnimator
import android.widget.ImageView

/** While the image slides away or back, fades the background with how far it has moved. */
class ViewAnimatorUpdateListener(val handler: ImageZoomHandler, val view: ImageView, val kind: Byte) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        handler.setBackgroundAlpha(handler.getDismissProgress())
    }
}
