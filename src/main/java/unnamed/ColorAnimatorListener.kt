package unnamed

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator

/** Fades a [HeaderContainer]'s background from one colour to another as the animation runs. */
class ColorAnimatorListener(
    private val evaluator: ArgbEvaluator,
    private val fromBackground: Int,
    private val toBackground: Int,
    private val owner: HeaderContainer,
    private val fromAccent: Int,
    private val toAccent: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val color = evaluator.evaluate(animation.animatedFraction, fromBackground, toBackground) as Int
        owner.background.setBackgroundColor(color)
    }
}
