/*
 * Listens to an image-zoom animation and keeps the ImageZoomHandler's lock and callbacks in step
 * with it, with the kind byte choosing the behaviour. Kind 0 acts only at the end, reporting zero
 * progress and restoring the view to full scale. Every other kind unlocks the handler when the
 * animation is cancelled or ends, and at the end also passes the view to the handler's listener
 * and releases the handler. Only kind 1 locks the handler when the animation starts.
 */
package unnamed;

import android.animation.Animator;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class AnimatorStateListener implements Animator.AnimatorListener {
    public final byte kind;
    public final ImageZoomHandler host;
    public final ImageView view;

    public AnimatorStateListener(ImageZoomHandler imageZoomHandler, ImageView imageView, byte b) {
        this.kind = b;
        this.host = imageZoomHandler;
        this.view = imageView;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        byte b = this.kind;
        ImageZoomHandler imageZoomHandler = this.host;
        // Dereferences the animator so a null argument fails with NullPointerException at once.
        animator.getClass();
        switch (b) {
            case 0:
                return;
            case 1:
                imageZoomHandler.setLocked(false);
                return;
            case 2:
                imageZoomHandler.setLocked(false);
                return;
            default:
                imageZoomHandler.setLocked(false);
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        byte b = this.kind;
        ImageView imageView = this.view;
        ImageZoomHandler imageZoomHandler = this.host;
        animator.getClass();
        switch (b) {
            case 0:
                // Kind 0 does nothing unless a listener is set; the listener is not called here,
                // it only gates the progress report and scale reset.
                Function1 dismissListener2 = imageZoomHandler.getListener();
                if (dismissListener2 != null) {
                    Function1 progressCallback = imageZoomHandler.getScaleListener();
                    if (progressCallback != null) progressCallback.invoke(Float.valueOf(0.0f));
                    // coerceIn(1, 0, 1) clamps 1.0 into the range 0 to 1 and yields 1.0, so both
                    // axes return to unscaled size.
                    float coerceIn = RangesKt.coerceIn(1.0f, 0.0f, 1.0f);
                    imageView.setScaleX(coerceIn);
                    imageView.setScaleY(coerceIn);
                    return;
                }
                return;
            case 1:
                // The handler is unlocked before the listener is called, and release comes last,
                // after the listener has been given the view.
                imageZoomHandler.setLocked(false);
                Function1 dismissListener3 = imageZoomHandler.getListener();
                if (dismissListener3 != null) {
                    dismissListener3.invoke(imageView);
                }
                imageZoomHandler.release();
                return;
            case 2:
                imageZoomHandler.setLocked(false);
                Function1 dismissListener4 = imageZoomHandler.getListener();
                if (dismissListener4 != null) {
                    dismissListener4.invoke(imageView);
                }
                imageZoomHandler.release();
                return;
            default:
                imageZoomHandler.setLocked(false);
                Function1 dismissListener5 = imageZoomHandler.getListener();
                if (dismissListener5 != null) {
                    dismissListener5.invoke(imageView);
                }
                imageZoomHandler.release();
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
        switch (this.kind) {
            case 0:
                animator.getClass();
                return;
            default:
                animator.getClass();
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        byte b = this.kind;
        ImageZoomHandler imageZoomHandler = this.host;
        animator.getClass();
        switch (b) {
            case 0:
            default:
                return;
            case 1:
                // Only kind 1 locks here, while kinds 2 and higher are unlocked on end or cancel
                // without this listener having locked them.
                imageZoomHandler.setLocked(true);
                return;
        }
    }
}
