/*
 * Sets an exact height from the given width before the children are measured, and measures as
 * usual when the width or the ratio is not positive.
 */
package unnamed

import android.content.Context
import android.widget.FrameLayout

/** A frame whose height follows its width: height = width / [aspectRatio]. */
class AspectRatioFrameLayout(context: Context) : FrameLayout(context) {
    var aspectRatio: Float = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        if (width > 0 && aspectRatio > 0f) {
            // For example, width 300 at ratio 1.5 gives height 200; the height is never below 1
            // pixel.
            val height = (width / aspectRatio).toInt().coerceAtLeast(1)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
