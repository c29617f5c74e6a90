/*
 * Answers edge and size questions about a RecyclerView LayoutManager along one axis, chosen by the
 * orientation byte, so calling code can serve both horizontal and vertical lists. Start and end
 * edges come from the manager's decorated bounds, which include item decoration insets, widened by
 * the view's own margins. The space values are the manager's width or height with its padding
 * removed.
 */
package unnamed;

import android.view.View;

public final class OrientationHelperAdapter {
    // 0 measures along the horizontal axis, any other value along the vertical one.
    public final byte orientation;
    public final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager;

    public OrientationHelperAdapter(final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager, final byte orientation) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    /**
     * This is the end edge including decoration insets and the trailing margin: a decorated right
     * of 300 with a rightMargin of 8 gives 308. The view's layout params must be
     * RecyclerView.LayoutParams, or the cast throws ClassCastException.
     */
    public final int getEndWithMargin(final View view) {
        return switch (this.orientation) {
            case 0 -> {
                final androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = (androidx.recyclerview.widget.RecyclerView.LayoutParams)view.getLayoutParams();
                yield this.layoutManager.getDecoratedRight(view) + layoutParams.rightMargin;
            }
            default -> {
                final androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = (androidx.recyclerview.widget.RecyclerView.LayoutParams)view.getLayoutParams();
                yield this.layoutManager.getDecoratedBottom(view) + layoutParams.bottomMargin;
            }
        };
    }

    /**
     * This is the coordinate where the content area ends: a width of 1080 with right padding 16
     * gives 1064.
     */
    public final int getEndAfterPadding() {
        final byte orientation = this.orientation;
        final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = this.layoutManager;
        return switch (orientation) {
            default -> layoutManager.getHeight() - layoutManager.getPaddingBottom();
            case 0 -> layoutManager.getWidth() - layoutManager.getPaddingRight();
        };
    }

    /**
     * Works like getEndWithMargin but subtracts the leading margin, so a decorated left of 20 with
     * a leftMargin of 8 gives 12, and a start can fall below zero.
     */
    public final int getStartWithMargin(final View view) {
        return switch (this.orientation) {
            case 0 -> {
                final androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = (androidx.recyclerview.widget.RecyclerView.LayoutParams)view.getLayoutParams();
                yield this.layoutManager.getDecoratedLeft(view) - layoutParams.leftMargin;
            }
            default -> {
                final androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = (androidx.recyclerview.widget.RecyclerView.LayoutParams)view.getLayoutParams();
                yield this.layoutManager.getDecoratedTop(view) - layoutParams.topMargin;
            }
        };
    }

    /**
     * This is the size of the content area between both paddings: a width of 1080 with 16 padding
     * on each side gives 1048. It equals getEndAfterPadding minus the start padding.
     */
    public final int getTotalSpace() {
        final byte orientation = this.orientation;
        final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = this.layoutManager;
        return switch (orientation) {
            default -> layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
            case 0 -> layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
        };
    }
}
