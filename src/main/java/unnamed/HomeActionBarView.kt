package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** Full-screen cover over home before the launch video; a tap starts the video ([onStart]). */
@SuppressLint("ViewConstructor")
class HomeActionBarView(context: Context, private val onStart: () -> Any?) : FrameLayout(context) {
    init {
        setBackgroundColor(0xCC000000.toInt())
        val label = TextView(context)
        label.text = "轻触开始"
        label.textSize = 16f
        label.setTextColor(0xFFFFFFFF.toInt())
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setOnClickListener { onStart() }
    }
}
