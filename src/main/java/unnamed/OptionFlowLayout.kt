/*
 * Measures and places children in wrapping rows. onMeasure walks the visible children to find the
 * widest line and the sum of line heights plus gaps. onLayout walks them again and repeats the
 * wrap test against its actual width to place each child. Children that are GONE are skipped in
 * both passes and take no space or gap.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out left to right and wraps to a new line when the next one no longer fits,
 * like a row of option chips. Gaps between children and lines are [horizontalSpacing] and
 * [verticalSpacing] pixels.
 */
open class OptionFlowLayout(context: Context) : ViewGroup(context) {
    /**
     * Both gaps start at 8 dp converted to pixels at construction; later values are set in pixels.
     */
    var horizontalSpacing: Int = (8 * context.resources.displayMetrics.density).toInt()
    var verticalSpacing: Int = (8 * context.resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With an unspecified width nothing wraps, so all children are measured onto one line.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            // The first child of a line never wraps, even when it is wider than maxWidth, so an
            // oversized child gets a line of its own and no empty line appears. For example, with
            // a maxWidth of 200, spacing 16 and two 100 px children, 100 + 16 + 100 = 216 exceeds
            // 200, so the second child starts a new line.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
                usedWidth = max(usedWidth, lineWidth)
                totalHeight += lineHeight + verticalSpacing
                lineWidth = w
                lineHeight = h
            } else {
                lineWidth += if (lineWidth > 0) horizontalSpacing + w else w
                lineHeight = max(lineHeight, h)
            }
        }
        // The last line is never closed inside the loop, so its width and height are added here.
        // With no visible children both stay 0 and only the padding remains.
        usedWidth = max(usedWidth, lineWidth)
        totalHeight += lineHeight
        // resolveSize caps the wanted size at an AT_MOST limit and uses an EXACTLY size as given.
        val width = resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            val h = child.measuredHeight
            // x > paddingLeft means the line already holds a child, which matches onMeasure's
            // lineWidth > 0 test.
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += lineHeight + verticalSpacing
                lineHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w + horizontalSpacing
            lineHeight = max(lineHeight, h)
        }
    }
}
