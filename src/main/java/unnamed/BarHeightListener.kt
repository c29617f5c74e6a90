package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref

/**
 * Reports the height of [animView] each time a layout pass changes it: the overlay state gets the
 * new height and [onHeightChanged] is told.
 */
class BarHeightListener(
    private val lastHeight: Ref.IntRef,
    private val overlayHeightPx: MutableIntState,
    private val contentView: ViewGroup,
    private val animView: View,
    private val onHeightChanged: (Int) -> Unit,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val height = animView.height
        if (height == lastHeight.element) return
        lastHeight.element = height
        overlayHeightPx.intValue = height
        onHeightChanged(height)
    }
}
