/*
 * Starts one queued batch of RecyclerView item animations and then retires that batch from the
 * host animator. The kind byte decides how the items list is read: 0 as move records, 1 as change
 * records, and any other value as view holders to fade in. Each animation puts its holder in the
 * host's matching running list before it starts. It then passes completion to a listener object,
 * so the host can tell what is still in flight. The runner empties the list it was given and
 * removes that list from the host's pending batches.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AnimationRunner implements Runnable {
    /**
     * Chooses the branch of run: 0 animates moves, 1 animates changes, and every other value
     * animates additions.
     */
    public final byte kind;
    public final ListItemAnimator animator;
    /**
     * Raw list whose element type depends on kind. The same instance is removed from the host's
     * batch list at the end, so the host must hold this exact object.
     */
    public final ArrayList items;

    public AnimationRunner(ListItemAnimator host, ArrayList items, byte kind) {
        this.kind = kind;
        this.animator = host;
        this.items = items;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        int i = 0;
        ArrayList items = this.items;
        switch (kind) {
            case 0:
                // The count is read once. The loop indexes up to this snapshot rather than
                // re-reading the size.
                int moveCount = items.size();
                while (true) {
                    ListItemAnimator host = this.animator;
                    if (i < moveCount) {
                        MoveRecord move = (MoveRecord) items.get(i);
                        i++;
                        RecyclerView.ViewHolder holder = move.holder;
                        int fromX = move.fromX;
                        int fromY = move.fromY;
                        int toX = move.toX;
                        int toY = move.toY;
                        host.getClass();
                        View view = holder.itemView;
                        int deltaX = toX - fromX;
                        int deltaY = toY - fromY;
                        // Only axes with a nonzero delta are animated back to zero translation.
                        // For example, a move from (0,40) to (0,100) gives deltaX 0 and deltaY 60,
                        // so only translationY is animated.
                        if (deltaX != 0) {
                            view.animate().translationX(0.0f);
                        }
                        if (deltaY != 0) {
                            view.animate().translationY(0.0f);
                        }
                        ViewPropertyAnimator animate = view.animate();
                        // The holder is recorded as running before start, so it already counts as
                        // in flight when the end listener fires.
                        host.runningMoves.add(holder);
                        animate.setDuration(host.moveDuration).setListener(new MoveEndListener(host, holder, deltaX, view, deltaY, animate)).start();
                    } else {
                        // The batch is cleared before its removal by reference from moveBatches.
                        // Afterwards neither the runner nor the host list holds its items.
                        items.clear();
                        host.moveBatches.remove(items);
                        return;
                    }
                }
            case 1:
                int changeCount = items.size();
                while (true) {
                    ListItemAnimator host = this.animator;
                    if (i < changeCount) {
                        ChangeRecord change = (ChangeRecord) items.get(i);
                        i++;
                        ArrayList running = host.runningChanges;
                        long changeDuration = host.changeDuration;
                        RecyclerView.ViewHolder oldHolder = change.oldHolder;
                        // Either holder may be null. Each side is animated only when its view
                        // exists, so a change with only one holder still runs.
                        View oldView = oldHolder == null ? null : oldHolder.itemView;
                        RecyclerView.ViewHolder newHolder = change.newHolder;
                        View newView = newHolder != null ? newHolder.itemView : null;
                        if (oldView != null) {
                            ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(changeDuration);
                            running.add(change.oldHolder);
                            // The old view slides by the full from-to offset while fading to alpha
                            // 0. For example, fromX 10 and toX 50 give translationX 40.
                            oldAnimation.translationX(change.toX - change.fromX);
                            oldAnimation.translationY(change.toY - change.fromY);
                            // Byte 0 marks this listener as the old-view side of the change.
                            oldAnimation.alpha(0.0f).setListener(new ChangeEndListener(host, change, oldAnimation, oldView, (byte) 0)).start();
                        }
                        if (newView != null) {
                            ViewPropertyAnimator newAnimation = newView.animate();
                            running.add(change.newHolder);
                            // The new view animates from wherever it sits back to zero translation
                            // and full opacity, over the same duration as the old view. Byte 1
                            // marks the new-view side.
                            newAnimation.translationX(0.0f).translationY(0.0f).setDuration(changeDuration).alpha(1.0f).setListener(new ChangeEndListener(host, change, newAnimation, newView, (byte) 1)).start();
                        }
                    } else {
                        items.clear();
                        // Same retirement as the move branch, applied to changeBatches.
                        host.changeBatches.remove(items);
                        return;
                    }
                }
            default:
                int addCount = items.size();
                while (true) {
                    ListItemAnimator host = this.animator;
                    if (i < addCount) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) items.get(i);
                        i++;
                        host.getClass();
                        View view = holder.itemView;
                        ViewPropertyAnimator animate = view.animate();
                        host.runningAdds.add(holder);
                        // Each added holder fades to alpha 1 over addDuration. The fade listener
                        // receives the same animator instance that was started.
                        animate.alpha(1.0f).setDuration(host.addDuration).setListener(new FadeInEndListener(host, holder, view, animate)).start();
                    } else {
                        items.clear();
                        // Same retirement as the other branches, applied to addBatches.
                        host.addBatches.remove(items);
                        return;
                    }
                }
        }
    }
}
