/*
 * Drives a view's look from a float-valued ValueAnimator. Kind 0 copies each animated value into
 * the controller view's alpha, and any other kind copies it into both scale axes so the view grows
 * or shrinks evenly. The animator must produce Float values, or the cast fails.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AlphaScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final SelectionController controller;

    public AlphaScaleListener(SelectionController controller, byte kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        byte kind = this.kind;
        SelectionController controller = this.controller;
        switch (kind) {
            case 0:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                controller.view.setAlpha(floatValue);
                return;
            default:
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                controller.view.setScaleX(floatValue2);
                controller.view.setScaleY(floatValue2);
                return;
        }
    }
}
