/*
 * A Runnable posted for a long press on the gallery grid, which starts a drag selection at the
 * pressed item. It reads and writes the shared DragSelectionTouchListener state: the selecting
 * flag, the start and last positions, the last y offset, and a snapshot of the selection. It then
 * pushes the new selection into the MediaStoreGalleryView host and queues a follow-up task on the
 * state's handler.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SelectOnLongPress implements Runnable {
   public final DragSelectionTouchListener state;
   public final int position;
   public final float initialOffset;

   public SelectOnLongPress(DragSelectionTouchListener state, int position, float initialOffset) {
      this.state = state;
      this.position = position;
      this.initialOffset = initialOffset;
   }

   // Starts a drag selection at the pressed item unless one is already running.
   @Override
   public final void run() {
      MediaStoreGalleryView host = this.state.host;
      if (!this.state.selecting) {
         int position = this.position;
         // Out-of-range positions do nothing; with 5 items only positions 0 to 4 start a
         // selection.
         if (position >= 0) {
            List items = host.mediaItems;
            LinkedHashSet selectedIds = host.selectedIds;
            View gridView = host.gridView;
            if (position < items.size()) {
               ViewParent parent = gridView.getParent();
               if (parent != null) {
                  // Stops the parent from taking over the following move events, which now drive
                  // the selection instead of scrolling.
                  parent.requestDisallowInterceptTouchEvent(true);
               }

               // Constant 0 is the platform's long-press haptic feedback.
               gridView.performHapticFeedback(0);
               this.state.selecting = true;
               this.state.startPosition = position;
               this.state.lastPosition = position;
               this.state.lastY = this.initialOffset;
               // Copy of the selection as it was before the press, kept apart from the working set
               // built next.
               this.state.selectedItems = new LinkedHashSet(selectedIds);
               LinkedHashSet selection = new LinkedHashSet(selectedIds);
               // Reads the item again with getOrNull, so a missing item leaves the selection
               // unchanged instead of throwing.
               GalleryImage image = (GalleryImage)CollectionsKt.getOrNull(host.mediaItems, position);
               if (image != null) {
                  selection.add(image.getId());
               }

               host.applySelection(selection);
               Handler handler = this.state.handler;
               // Clears every pending task on this handler first, so only the newly posted task is
               // queued.
               handler.removeCallbacksAndMessages(null);
               handler.post(new TaskRunnable(this.state, host, (byte)12));
            }
         }
      }

   }
}
