package unnamed

import android.graphics.drawable.GradientDrawable

/** Drawable helpers of the picker rows. */
object DrawableUtils {
    /** A plain rectangle of [color], which callers may round or stroke. */
    @JvmStatic
    fun colorDrawable(color: Int): GradientDrawable = GradientDrawable().apply { setColor(color) }
}
