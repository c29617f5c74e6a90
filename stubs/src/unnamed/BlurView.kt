// Stand-in for the blur library's BlurView, which is not served here. It draws its overlay colour
// over what lies behind it without blurring (a renderer is not rebuilt).
package unnamed

import android.content.Context
import android.view.View

class BlurView(context: Context) : View(context) {
    private var target: View? = null

    /** Remembers the container to blur; blurring starts with [start]. */
    fun setBlurTarget(target: View): BlurView {
        this.target = target
        return this
    }

    fun start(): BlurView = this

    fun setOverlayColor(color: Int): BlurView {
        setBackgroundColor(color)
        return this
    }
}
