/*
 * Per-edge strategy selected by kind: kind 0 works on the bottom edge, kind 1 on the left, and any
 * other kind on the right. Each kind measures the view plus that side's margin, reports its own
 * orientation code and animates the view along the matching axis.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public final class MarginSizeCalculator extends ArgumentAccess {
    public final byte kind;
    public MarginSizeCalculator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int getSizeWithMargin(View view, ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (kind) {
            case 0:
                return view.getMeasuredHeight() + marginLayoutParams.bottomMargin;
            case 1:
                return view.getMeasuredWidth() + marginLayoutParams.leftMargin;
            default:
                return view.getMeasuredWidth() + marginLayoutParams.rightMargin;
        }
    }

    @Override
    public final int getOrientation() {
        switch (kind) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public final ViewPropertyAnimator animateSlide(int offset, View view) {
        switch (kind) {
            case 0:
                return view.animate().translationY((float) offset);
            case 1:
                // Negated so that a positive offset moves the view left. Example: offset 40 gives
                // translationX -40.
                return view.animate().translationX((float) (-offset));
            default:
                return view.animate().translationX((float) offset);
        }
    }
}
