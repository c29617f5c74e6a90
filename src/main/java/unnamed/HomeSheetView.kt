/*
 * A full-screen black layer with a small white text label pinned 48 px in from its top and end
 * edges. A tap anywhere on the layer calls onClose.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** The launch-video layer over home; a tap closes it ([onClose]). */
@SuppressLint("ViewConstructor")
class HomeSheetView(context: Context, private val onClose: () -> Any?) : FrameLayout(context) {
    init {
        setBackgroundColor(0xFF000000.toInt())
        val label = TextView(context)
        label.text = "跳过"
        label.textSize = 14f
        label.setTextColor(0xFFFFFFFF.toInt())
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply { topMargin = 48; rightMargin = 48 })
        // The listener is on the whole layer and not the label. A plain TextView takes no clicks,
        // so a tap on the label also reaches this listener.
        setOnClickListener { onClose() }
    }
}
