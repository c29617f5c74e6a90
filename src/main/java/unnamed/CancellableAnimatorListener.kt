/*
 * Records a cancel in the shared flag. When the animation ends, it clears the holder's animator
 * and runs the finish callback only if no cancel was recorded.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlin.jvm.internal.Ref

class CancellableAnimatorListener(
    private val cancelled: Ref.BooleanRef,
    private val holder: RotatableImageView,
    private val onFinished: PhotoDetailAction2,
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animator: Animator) {
        cancelled.element = true
    }

    override fun onAnimationEnd(animator: Animator) {
        holder.animator = null

        if (!cancelled.element) {
            onFinished.invoke()
        }
    }
}
