package unnamed

import android.graphics.Rect

/** A window's bounds, kept as a copy of the rect they came from. */
class WindowBounds(rect: Rect) {
    val rect = Rect(rect)
}
