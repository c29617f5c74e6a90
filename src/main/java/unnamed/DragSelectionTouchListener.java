/*
 * Lets a user long-press a cell of the host's RecyclerView grid and then drag to pick a range of
 * items. ACTION_DOWN over an item schedules a SelectOnLongPress task on a main-thread handler
 * after the system long-press timeout, and moving past the touch slop first cancels it. Once
 * selecting is true, move, up and cancel events go through updateSelection, which maps the pointer
 * to an adapter position and passes startPosition and that position to the host's selectRange.
 * reset clears the drag state and lets parents intercept touches again.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class DragSelectionTouchListener implements RecyclerView.OnItemTouchListener {

    public final Handler handler;
    /**
     * Distance in pixels a pointer may travel from the down point before a pending long press is
     * cancelled.
     */
    public final int touchSlop;
    public float downX;
    public float downY;
    /**
     * Y of the latest down or selection-update event.
     */
    public float lastY;
    /**
     * Fixed end of the range passed to selectRange; this class only ever sets it to -1.
     */
    public int startPosition;
    /**
     * Position last passed to selectRange, so repeated events over the same cell do not call it
     * again; -1 lets the next valid position through.
     */
    public int lastPosition;
    public boolean selecting;
    /**
     * Pending long-press runnable, or null; kept so it can be removed from the handler.
     */
    public SelectOnLongPress longPressTask;
    public final MediaStoreGalleryView host;
    /**
     * Set handed to selectRange with each range; an empty set at construction and after reset.
     */
    public Set selectedItems;

    public DragSelectionTouchListener(MediaStoreGalleryView view) {
        this.host = view;
        // Bound to the main looper, so the delayed long-press task runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.startPosition = -1;
        this.lastPosition = -1;
        this.selectedItems = SetsKt.emptySet();
    }

    // DragSelectionTouchListener.onInterceptTouchEvent()
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Positions are resolved against the host's grid, not the recyclerView argument.
        RecyclerView host = this.host.gridView;
        boolean isSelecting = this.selecting;

        int touchSlop = this.touchSlop;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.lastY = motionEvent.getY();
                // A touch that hits no child, or a child with no holder, gives -1, and then no
                // long press is scheduled.
                View child = host.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                int pos;
                if (child != null) {
                    RecyclerView.ViewHolder holder = host.getChildViewHolder(child);
                    pos = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                } else {
                    pos = -1;
                }
                if(pos != -1) {
                    float lastY = motionEvent.getY();
                    // Removes any earlier pending task first, so at most one long press is
                    // outstanding.
                    this.cancelLongPress();
                    this.longPressTask =
                            new SelectOnLongPress(this,
                                    pos,
                                    lastY
                            );
                    this.handler.postDelayed(
                            this.longPressTask,
                            (long) ViewConfiguration.getLongPressTimeout()
                    );
                }
                // Down is never intercepted, so scrolling and clicks still receive the gesture.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // While selecting, moves are consumed and returning true routes the rest of the
                // gesture to onTouchEvent.
                if (isSelecting) {
                    this.updateSelection(motionEvent);
                    return true;
                } else if (Math.abs(motionEvent.getX() - this.downX) > (float) touchSlop || Math.abs(motionEvent.getY() - this.downY) > (float) touchSlop) {
                    this.cancelLongPress();
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture while selecting applies the final pointer position before all
                // state is cleared.
                if (isSelecting) {
                    this.updateSelection(motionEvent);
                    this.reset();
                    return true;
                }
                this.cancelLongPress();
                return false;
            default:
                return false;
        }
    }

    // DragSelectionTouchListener.updateSelection()
    public final void updateSelection(MotionEvent motionEvent) {
        int pos;

        RecyclerView host = this.host.gridView;
        // Has no effect unless selecting is set, so calls made before the long press fires change
        // nothing.
        if(this.selecting) {
            this.lastY = motionEvent.getY();
            View view = host.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            if(view != null) {
                RecyclerView.ViewHolder holder = host.getChildViewHolder(view);
                pos = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
            }
            else {
                // When the pointer is over no child, e.g. dragged above or below the grid, the
                // position falls back to the first or last visible item.
                pos = this.findPositionForY(motionEvent.getY());
            }
            // Example: with start 3, last 5 and the pointer now over 8, this calls selectRange(3,
            // 8, set); another event still over 8 is skipped.
            if(pos != -1 && pos != this.lastPosition) {
                this.lastPosition = pos;
                this.host.selectRange(this.startPosition, pos, this.selectedItems);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    // DragSelectionTouchListener.findPositionForY()
    public final int findPositionForY(float f) {
        // Returns -1 for layouts other than GridLayoutManager and for a Y from 0 up to the grid
        // height, so only drags past the top or bottom edge are mapped here.
        RecyclerView gridView = this.host.gridView;
        RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
        GridLayoutManager gridLayoutManager = layoutManager instanceof GridLayoutManager ? (GridLayoutManager) layoutManager : null;
        if (gridLayoutManager != null) {
            if (f < 0.0f) {
                return gridLayoutManager.findFirstVisibleItemPosition();
            }
            if (f > gridView.getHeight()) {
                return gridLayoutManager.findLastVisibleItemPosition();
            }
        }
        return -1;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (this.selecting) {
            this.updateSelection(e);
            int iActionMasked = e.getActionMasked();
            // Action codes 1 and 3 are ACTION_UP and ACTION_CANCEL; the final position is applied
            // before the reset.
            if (iActionMasked == 1 || iActionMasked == 3) {
                reset();
            }
        }
    }

    /**
     * Clears the selecting flag, both positions, the pending task and the item set, then lets
     * parent views intercept touch events again.
     */
    public final void reset() {
        this.selecting = false;
        this.cancelLongPress();
        this.startPosition = -1;
        this.lastPosition = -1;
        this.selectedItems = SetsKt.emptySet();
        // A null token removes every callback and message on this handler, not only the long-press
        // task.
        this.handler.removeCallbacksAndMessages(null);
        ViewParent parent = this.host.gridView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    public final void cancelLongPress() {
        SelectOnLongPress task;

        // With no pending task the removal is skipped and the field simply stays null.
        task = this.longPressTask;
        if(task != null) {
            this.handler.removeCallbacks(task);
        }

        this.longPressTask = null;
    }
}
