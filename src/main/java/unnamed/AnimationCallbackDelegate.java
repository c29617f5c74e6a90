/*
 * Adapts the platform Animatable2.AnimationCallback to an AnimatorEndCallback: start and end
 * events are both passed, with the same Drawable, to the wrapped delegate, which must be non-null
 * by the time an event arrives.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class AnimationCallbackDelegate
        extends Animatable2.AnimationCallback {
    public final AnimatorEndCallback delegate;

    public AnimationCallbackDelegate(AnimatorEndCallback callback) {
        this.delegate = callback;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        this.delegate.onAnimationEnd(drawable);
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        this.delegate.onAnimationStart(drawable);
    }
}
