/*
 * Mutable holder for a pending-scroll flag, anchor position, anchor offset, scroll position and
 * RecyclerView.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class AnchorState {
    public boolean hasPendingScroll;
    public int anchorPosition;
    public int anchorOffset;
    public int scrollPosition;
    public RecyclerView recyclerView;
}
