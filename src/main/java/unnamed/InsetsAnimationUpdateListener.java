/*
 * Drives one step of a window insets animation on each ValueAnimator frame. It pushes the
 * animator's fraction into the animation, reads back the interpolated fraction, builds insets that
 * blend start and target values for the masked types, and dispatches that progress to the view
 * together with the animation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;
import java.util.List;

public final class InsetsAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final InsetsAnimation animation;
    public final WindowInsetsCompat targetInsets;
    public final WindowInsetsCompat startInsets;
    public final int typeMask;
    public final View view;

    public InsetsAnimationUpdateListener(InsetsAnimation insetsAnimation, WindowInsetsCompat windowInsetsCompat, WindowInsetsCompat windowInsetsCompat2, int i, View view) {
        this.animation = insetsAnimation;
        this.targetInsets = windowInsetsCompat;
        this.startInsets = windowInsetsCompat2;
        this.typeMask = i;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        InsetsBuilder builder;
        InsetsAnimation insetsAnimation = this.animation;
        // The raw fraction is stored before the interpolated value is read, so both refer to the
        // current frame.
        insetsAnimation.impl.setFraction(valueAnimator.getAnimatedFraction());
        float c = insetsAnimation.impl.getInterpolatedFraction();
        PathInterpolator pathInterpolator = InsetsAnimationDispatcher.pathInterpolator;
        int i = Build.VERSION.SDK_INT;
        WindowInsetsCompat windowInsetsCompat = this.targetInsets;
        // The builder is chosen by API level (34, 30, 29 or older) and starts from the target
        // insets.
        if (i >= 34) {
            builder = new InsetsBuilderApi34(windowInsetsCompat);
        } else if (i >= 30) {
            builder = new InsetsBuilderApi30(windowInsetsCompat);
        } else if (i >= 29) {
            builder = new InsetsBuilderApi29(windowInsetsCompat);
        } else {
            builder = new InsetsBuilderLegacy(windowInsetsCompat);
        }
        // Types outside the mask keep the target insets; masked types are interpolated from the start insets.
        for (int i2 = 1; i2 <= 512; i2 <<= 1) {
            int i3 = this.typeMask;
            if ((i2 & i3) == 0) {
                builder.setInsets(i2, windowInsetsCompat.a.getInsets(i2));
            } else {
                Insets2 g = windowInsetsCompat.a.getInsets(i2);
                Insets2 g2 = this.startInsets.a.getInsets(i2);
                // f is the part of the animation still to run: at c = 0 the full offset applies,
                // at c = 1 none does.
                float f = 1.0f - c;
                // Each side's offset is (target - start) * f, rounded by adding 0.5 before the int
                // cast; target left 100, start left 0 and c = 0.25 give 100 * 0.75 + 0.5 = 75.5,
                // cast to 75.
                builder.setInsets(i2, WindowInsetsCompat.e(g, (int) (((g.left - g2.left) * f) + 0.5d), (int) (((g.top - g2.top) * f) + 0.5d), (int) (((g.right - g2.right) * f) + 0.5d), (int) (((g.bottom - g2.bottom) * f) + 0.5d)));
            }
        }
        WindowInsetsCompat b = builder.build();
        List singletonList = Collections.singletonList(insetsAnimation);
        // Progress is dispatched with a one-element list holding only this animation.
        InsetsAnimationDispatcher.dispatchProgress(this.view, b, singletonList);
    }
}
