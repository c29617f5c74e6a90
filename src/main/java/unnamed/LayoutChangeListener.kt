package unnamed

import android.view.View
import android.widget.FrameLayout

/**
 * Layout listener chosen by [kind]: 1 keeps a [NavBarView]'s centred title clear of its side
 * slots; 2 reports each new height of a [HeaderContainer]'s content to its onHeightChanged
 * callback.
 */
class LayoutChangeListener(private val kind: Byte, private val owner: Any) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        if (kind.toInt() == 1) {
            val bar = owner as NavBarView
            // Equal margins on both sides keep the title centred in the bar.
            val inset = maxOf(bar.leadingSlot.width, bar.trailingSlot.width)
            val params = bar.titleView.layoutParams as FrameLayout.LayoutParams
            if (params.leftMargin != inset || params.rightMargin != inset) {
                params.leftMargin = inset
                params.rightMargin = inset
                bar.titleView.layoutParams = params
            }
            return
        }
        val header = owner as HeaderContainer
        val height = bottom - top
        if (height == header.contentHeight) return
        header.contentHeight = height
        header.getOnHeightChanged().invoke(height)
    }
}
