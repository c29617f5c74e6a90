/*
 * Runs a deferred scroll of a HomeRollListView's RecyclerView, chosen by the mode byte. Mode 0
 * restores a pending anchor position, mode 1 scrolls to the top, and any other mode throws. Both
 * scrolls act only when the layout manager is a LinearLayoutManager.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTask implements Runnable {
    public final byte mode;
    public final Object target;
    public final boolean animate;

    public ScrollTask(Object target, boolean animate, byte mode) {
        this.mode = mode;
        this.target = target;
        this.animate = animate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                HomeRollListView homeView = (HomeRollListView) this.target;
                // Cleared first, whatever happens next, so the view records that this run took
                // place.
                homeView.loadPending = false;
                ScrollAnchor anchor = homeView.pendingScroll;
                if (anchor != null) {
                    // -1 means the anchor did not resolve to an item, so nothing scrolls and the
                    // pending anchor is kept.
                    int position = homeView.anchorPosition(anchor);
                    if (position != -1) {
                        RecyclerView recycler = homeView.recyclerView;
                        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
                        LinearLayoutManager linearManager = null;
                        if (manager instanceof LinearLayoutManager) {
                            linearManager = (LinearLayoutManager) manager;
                        }
                        if (linearManager != null) {
                            // Places the anchored item at its saved top offset rather than merely
                            // bringing it into view.
                            linearManager.scrollToPositionWithOffset(position, anchor.getTopOffset());
                        }
                        // With animate set, the anchor is consumed and the mode switches to
                        // OneShot; without it, the anchor stays pending.
                        if (this.animate) {
                            homeView.pendingScroll = null;
                            homeView.scrollMode = ScrollMode.OneShot;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                RecyclerView recyclerView = ((HomeRollListView) this.target).recyclerView;
                boolean animate = this.animate;
                RecyclerView.LayoutManager manager2 = recyclerView.getLayoutManager();
                LinearLayoutManager linearManager2 = manager2 instanceof LinearLayoutManager ? (LinearLayoutManager) manager2 : null;
                if (linearManager2 != null) {
                    int firstPosition = linearManager2.findFirstVisibleItemPosition();
                    // Smooth scrolling is used only when the first visible item is 0–12, so only a
                    // short distance animates: position 5 animates, while 40 or -1 (nothing
                    // visible) jumps.
                    if (animate && firstPosition >= 0 && firstPosition < 13) {
                        recyclerView.smoothScrollToPosition(0);
                    } else {
                        // Jumps straight to item 0 at offset 0, avoiding a long animation through
                        // many items.
                        linearManager2.scrollToPositionWithOffset(0, 0);
                    }
                    return;
                }
                return;
            default:
                // Only modes 0 and 1 are supported.
                throw new UnsupportedOperationException("library-internal: AudioRendererEventListener.EventDispatcher.a");
        }
    }
}
