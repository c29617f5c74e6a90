/*
 * One-shot layout listener that, after the next layout pass, scrolls the grid so the item at
 * anchorPosition returns to the top offset recorded earlier. It acts only while the activity is
 * drag-selecting and the shared position ref still equals targetPosition.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

class FilmRollScrollAdjuster(
    private val recyclerView: RecyclerView,
    private val activity: NativeFilmRollDetailActivity,
    private val targetPosition: Int,
    private val positionRef: Ref.IntRef,
    private val layoutManager: GridLayoutManager,
    private val anchorPosition: Int,
    private val anchorOffset: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Unregistered first, so it runs once even when a check below returns early.
        recyclerView.removeOnLayoutChangeListener(this)
        if (!activity.dragSelecting || targetPosition != positionRef.element) {
            return
        }
        val anchor = layoutManager.findViewByPosition(anchorPosition) ?: return
        // Example: anchor top 140 with recorded offset 100 gives delta 40, and scrollBy(0, 40)
        // moves the anchor back to 100.
        val delta = anchor.top - anchorOffset
        if (delta == 0) {
            return
        }
        // The flag is raised only around scrollBy, and finally clears it even if scrolling throws.
        activity.reloadPending = true
        try {
            recyclerView.scrollBy(0, delta)
        } finally {
            activity.reloadPending = false
        }
    }
}
