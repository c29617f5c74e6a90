package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

/** A screen's top row, kept clear of the status bar by its top padding. */
class NativeTopBar(context: Context) : LinearLayout(context) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun applyTopInset(top: Int) {
        setPadding(paddingLeft, top, paddingRight, paddingBottom)
    }

    fun setTopPaddingPx(top: Int) = applyTopInset(top)
}
