/*
 * Holds window bounds as four ints that convert to and from Android's Rect.
 */
package unnamed

import android.graphics.Rect

/** The bounds of a window in pixels. */
data class WindowRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right, rect.bottom)

    /**
     * Example: left 10 and right 110 give 100.
     */
    val width: Int get() = right - left

    val height: Int get() = bottom - top

    fun toRect(): Rect = Rect(left, top, right, bottom)
}
