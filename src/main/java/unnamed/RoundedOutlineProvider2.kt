package unnamed

import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a view to rounded corners: the corner radius of its rounded background when it has one,
 * else 14dp.
 */
class RoundedOutlineProvider2 : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val radius = (view.background as? GradientDrawable)?.cornerRadius?.takeIf { it > 0f }
            ?: 14f * view.resources.displayMetrics.density
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }

    companion object {
        @JvmField
        val INSTANCE = RoundedOutlineProvider2()
    }
}
