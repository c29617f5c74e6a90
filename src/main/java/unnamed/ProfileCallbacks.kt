package unnamed

import android.graphics.Canvas

/** A drawable part that can be torn down and drawn onto a canvas. */
interface ProfileCallbacks {
    fun destroy()

    fun draw(canvas: Canvas): Boolean
}
