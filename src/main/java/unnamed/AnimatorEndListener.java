/*
 * Listens to an animator on behalf of a CyclingAnimatorDelegate, and kind chooses the behaviour.
 * Kind 0 advances the delegate's current index on each repeat. Kind 1 resets the delegate and
 * fires its end callback when the animation ends. Every other pairing of kind and event only runs
 * the adapter's default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final byte kind;
    public final CyclingAnimatorDelegate owner;

    public AnimatorEndListener(CyclingAnimatorDelegate delegate, byte kind) {
        this.kind = kind;
        this.owner = delegate;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 1:
                {
                    super.onAnimationEnd(animator);
                    CyclingAnimatorDelegate delegate = this.owner;
                    // reset runs before the callback, so the callback sees the delegate after it
                    // has been reset.
                    delegate.reset();
                    AnimatorEndCallback animatorEndCallback = delegate.endCallback;
                    if (animatorEndCallback != null) {
                        animatorEndCallback.onAnimationEnd((Animatable3) delegate.target);
                    }
                    return;
                }
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            case 0:
                {
                    super.onAnimationRepeat(animator);
                    CyclingAnimatorDelegate delegate = this.owner;
                    // Wraps around the values array, so with 3 values index 2 becomes 0. An empty
                    // array makes the modulo throw ArithmeticException.
                    delegate.currentIndex = (delegate.currentIndex + 1) % delegate.spec.values.length;
                    delegate.indexChanged = true;
                    return;
                }
            default:
                super.onAnimationRepeat(animator);
                return;
        }
    }
}
