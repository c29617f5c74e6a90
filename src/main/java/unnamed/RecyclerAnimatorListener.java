/*
 * Finishes one RecyclerView item animation. The two constructors build a listener for one of two
 * animation kinds, told apart only by argument order. On end, both kinds detach themselves from
 * the ViewPropertyAnimator and notify the item animator that the holder finished. They then drop
 * the holder from the matching pending set and let the item animator check whether every animation
 * is done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class RecyclerAnimatorListener extends AnimatorListenerAdapter {
    public final RecyclerItemAnimator adapter;

    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final View view;

    public final ViewPropertyAnimator animator;
    /**
     * The constructor taking the animator before the view sets 0, which tracks removeAnimations.
     * The constructor taking the view first sets 1, which tracks addAnimations.
     */
    public final byte kind;

    public RecyclerAnimatorListener(RecyclerItemAnimator itemAnimator, androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, ViewPropertyAnimator viewPropertyAnimator, View view) {
        this.kind = (byte) 0;
        this.adapter = itemAnimator;
        this.holder = viewHolder;
        this.animator = viewPropertyAnimator;
        this.view = view;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        switch (this.kind) {
            case 1:
                // A cancelled kind-1 animation restores full opacity here. The Animator still
                // calls onAnimationEnd after a cancel, and that method does the bookkeeping.
                this.view.setAlpha(1.0f);
                break;
            default:
                super.onAnimationCancel(animator);
                break;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        byte b = this.kind;
        androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = this.holder;
        RecyclerItemAnimator itemAnimator = this.adapter;
        ViewPropertyAnimator viewPropertyAnimator = this.animator;
        switch (b) {
            case 0:
                // Detaching the listener first keeps a reused ViewPropertyAnimator from calling
                // this listener again during the view's next animation.
                viewPropertyAnimator.setListener(null);
                // Alpha is reset to 1, so a view that is reused later starts fully opaque.
                this.view.setAlpha(1.0f);
                itemAnimator.dispatchAnimationFinished(viewHolder);
                // The holder leaves the pending set before dispatchFinishedWhenDone runs, so that
                // check no longer counts it.
                itemAnimator.removeAnimations.remove(viewHolder);
                itemAnimator.dispatchFinishedWhenDone();
                break;
            default:
                viewPropertyAnimator.setListener(null);
                itemAnimator.dispatchAnimationFinished(viewHolder);
                itemAnimator.addAnimations.remove(viewHolder);
                itemAnimator.dispatchFinishedWhenDone();
                break;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
                this.adapter.getClass();
                break;
            default:
                this.adapter.getClass();
                break;
        }
    }

    /**
     * The view-then-animator parameter order selects kind 1.
     */
    public RecyclerAnimatorListener(RecyclerItemAnimator itemAnimator, androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, View view, ViewPropertyAnimator viewPropertyAnimator) {
        this.kind = (byte) 1;
        this.adapter = itemAnimator;
        this.holder = viewHolder;
        this.view = view;
        this.animator = viewPropertyAnimator;
    }
}
