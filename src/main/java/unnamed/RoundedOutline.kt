package unnamed

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips a view to a rectangle with [radiusDp] rounded corners. */
class RoundedOutline(context: Context, radiusDp: Int, private val kind: Byte) : ViewOutlineProvider() {
    private val radius = radiusDp * context.resources.displayMetrics.density

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
