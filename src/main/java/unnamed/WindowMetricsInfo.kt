package unnamed

import android.graphics.Rect

/** A window's bounds in pixels and the density it draws with. */
class WindowMetricsInfo(val bounds: Rect, val density: Float) {
    constructor(bounds: WindowBounds, density: Float) : this(bounds.rect, density)
}
