/*
 * Restores a grid's scroll position while drag selection is active, keeping an anchor item at its
 * saved offset below the top padding. If the anchor is already the first visible item, it scrolls
 * by the measured drift at once. Otherwise it jumps to the anchor and registers
 * FilmRollScrollAdjuster to correct the position after layout. The shared positionRef lets a run
 * tell whether its target position is still current.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

class ScrollRestoreRunnable(
    private val layoutManager: GridLayoutManager?,
    private val restoreEnabled: Boolean,
    private val activity: NativeFilmRollDetailActivity,
    private val targetPosition: Int,
    private val positionRef: Ref.IntRef,
    private val anchorPosition: Int,
    private val offset: Int?,
    private val recyclerView: RecyclerView
) : Runnable {
    override fun run() {
        val next = NativeFilmRollDetailActivity.UNSET
        // -1 when there is no layout manager or nothing is visible, and then no top is found.
        val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: -1
        val firstVisibleTop = layoutManager?.findViewByPosition(firstVisiblePosition)?.let { view -> view.top }
        if (restoreEnabled && activity.dragSelecting) {
            val currentPos = positionRef.element
            // A different value in positionRef means the position changed after this runnable was
            // built, so it does nothing.
            val posChanged = targetPosition != currentPos
            val lm = layoutManager
            if (!posChanged && lm != null) {
                val anchor = anchorPosition
                if (anchor != -1) {
                    val oldOffset = offset
                    if (oldOffset != null) {
                        // Example: saved offset 40 and paddingTop 16 give target 56; a first
                        // visible top of 80 gives a drift of 24, and scrollBy(0, 24) moves the
                        // anchor up to 56.
                        val target = oldOffset + recyclerView.paddingTop
                        // Distance the anchor item has drifted, known only while it is the first visible item.
                        val visibleOffset: Int? =
                            if (firstVisiblePosition == anchor &&
                                firstVisibleTop != null
                            ) {
                                firstVisibleTop - target
                            } else {
                                null
                            }
                        if (visibleOffset != null) {
                            if (visibleOffset != 0) {
                                activity.reloadPending = true
                                // The finally block clears reloadPending even when scrollBy
                                // throws.
                                try {
                                    recyclerView.scrollBy(0, visibleOffset)
                                } finally {
                                    activity.reloadPending = false
                                }
                            }
                        } else {
                            // The anchor is not laid out yet: correct the position after the next layout pass.
                            recyclerView.addOnLayoutChangeListener(
                                FilmRollScrollAdjuster(
                                    recyclerView,
                                    activity,
                                    targetPosition,
                                    positionRef,
                                    lm,
                                    anchor,
                                    target
                                )
                            )
                            // The listener gets target, padding included, while this call gets
                            // only the saved offset.
                            lm.scrollToPositionWithOffset(anchor, oldOffset)
                        }
                    }
                }
            }
        }
    }
}
