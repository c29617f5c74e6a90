package unnamed

import android.view.ScaleGestureDetector

/** Pinch zoom of the detail image around the fingers, settling back into bounds when released. */
class PinchScaleListener(val handler: ImageZoomHandler) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (handler.locked) return false
        val target = (handler.scale * detector.scaleFactor).coerceIn(handler.fitScale * 0.5f, handler.maxScale)
        handler.scaleAround(target, detector.focusX, detector.focusY)
        handler.updateMatrix()
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (handler.scale < handler.fitScale) handler.animateToFitScale(true) else handler.animateToBounds(true)
    }
}
