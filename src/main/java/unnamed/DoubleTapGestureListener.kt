package unnamed

import android.view.GestureDetector
import android.view.MotionEvent

/** A double tap zooms the detail image in around the tap, or back out to fit. */
class DoubleTapGestureListener(val kind: Byte, val handler: ImageZoomHandler) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (handler.locked) return false
        if (handler.scale > handler.fitScale * 1.05f) {
            handler.animateToFitScale(true)
        } else {
            handler.scaleAround((handler.fitScale * 2.5f).coerceAtMost(handler.maxScale.coerceAtLeast(handler.fitScale)), e.x, e.y)
            handler.animateToBounds(true)
            handler.updateMatrix()
        }
        return true
    }
}
