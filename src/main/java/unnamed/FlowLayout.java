/*
 * Arranges children left to right in rows that wrap, with a gap of 8 dp between neighbours and
 * between rows. onMeasure measures each child and adds up row heights to get its own height.
 * onLayout then repeats the same wrapping walk over those measured sizes to place each child. The
 * two loops must keep the same wrap rule, or children would land outside the measured height.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kotlin.math.MathKt;

public final class FlowLayout extends ViewGroup {
    public final float spacing;

    public FlowLayout(final Context context) {
        super(context);
        context.getClass();
        // The gap in pixels is 8 dp times the screen density, for example 16 px at density 2.
        this.spacing = this.getResources().getDisplayMetrics().density * 8.0f;
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final float width = right - left;
        final int childCount = this.getChildCount();
        float x = 0.0f;
        float y = 0.0f;
        float rowHeight = 0.0f;
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            final float childWidth = child.getMeasuredWidth();
            final float childHeight = child.getMeasuredHeight();
            // The first child of a row is never wrapped. A child wider than the row is placed at x
            // 0 and extends past the right edge, rather than leaving an empty row above it.
            if (x > 0.0f) {
                // Example with width 100, gap 8 and widths 40, 40, 40: the second child starts at
                // 48 and ends at 88. The third would end at 136, which is more than 100, so it
                // starts a new row at x 0 and y = rowHeight + 8.
                if (x + this.spacing + childWidth > width) {
                    // Wrap to the next row.
                    y += rowHeight + this.spacing;
                    x = 0.0f;
                    rowHeight = 0.0f;
                } else {
                    x += this.spacing;
                }
            }
            // Positions stay as floats and are rounded only when handed to layout, so rounding
            // errors do not build up along a row.
            final int childLeft = MathKt.roundToInt(x);
            final int childTop = MathKt.roundToInt(y);
            x += childWidth;
            child.layout(childLeft, childTop, MathKt.roundToInt(x), MathKt.roundToInt(y + childHeight));
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width comes from the spec's size in every measure mode, so the view always takes the
        // full offered width, and only the height is derived from the rows.
        final int size = View.MeasureSpec.getSize(widthMeasureSpec);
        final int childCount = this.getChildCount();
        float height = 0.0f;
        float rowHeight = 0.0f;
        float rowWidth = 0.0f;
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final float childWidth = child.getMeasuredWidth();
            final float childHeight = child.getMeasuredHeight();
            // This uses the same wrap test as onLayout, so the row count here matches the rows
            // that are actually laid out.
            if (rowWidth > 0.0f && rowWidth + this.spacing + childWidth > size) {
                height += rowHeight + this.spacing;
                rowHeight = 0.0f;
                rowWidth = 0.0f;
            }
            if (rowWidth > 0.0f) {
                rowWidth += this.spacing;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Total height is the finished rows and their gaps plus the last open row. With no
        // children it is 0.
        this.setMeasuredDimension(size, MathKt.roundToInt(height + rowHeight));
    }
}
