package unnamed

import android.animation.ArgbEvaluator

/** Blends two ARGB colours the way colour animations do. */
object ArgbBlend {
    private val evaluator = ArgbEvaluator()

    fun evaluate(fraction: Float, startArgb: Int, endArgb: Int): Int = evaluator.evaluate(fraction, startArgb, endArgb) as Int
}
