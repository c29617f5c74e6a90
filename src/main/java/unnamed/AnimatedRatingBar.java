/*
 * A RatingBar that gets a tint at construction and hands its styling attributes to a
 * CollectorState, which holds the star bitmap; measuring then sizes the width from that bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import com.selrotec.R;

public final class AnimatedRatingBar extends RatingBar {
    public final CollectorState starDrawer;

    public AnimatedRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ratingBarStyle);
        RatingBarTintHelper.apply(this, getContext());
        // The CollectorState is built around this view and stored before loadAttributes reads the
        // same attrs and default style.
        CollectorState collectorState = new CollectorState((byte) 1, this);
        this.starDrawer = collectorState;
        collectorState.loadAttributes(attrs, R.attr.ratingBarStyle);
    }

    @Override // android.widget.ProgressBar, android.view.View
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = (Bitmap) this.starDrawer.bitmap;
        if (bitmap != null) {
            // Width becomes one bitmap width per star, resolved against the parent's spec; a 24 px
            // bitmap with 5 stars asks for 120 px. The height the superclass measured is kept.
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
