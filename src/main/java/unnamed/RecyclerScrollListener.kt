/*
 * A single scroll listener class serves several screens, chosen by kind: 1 is the film roll detail
 * activity, 2 the home roll list, and 3 the media store gallery. For kinds 1 and 2, it sets the
 * shared PhotoImageBinder.prefetchEnabled flag to true while the list is dragging or settling
 * (states 1 and 2) and to false when idle (0). It cancels or defers image work as motion starts
 * and schedules refresh tasks once scrolling stops. The adapter scroll calls in onScrolled for
 * kinds 1 and 2 run only while that flag is false.
 */
package unnamed

import android.os.SystemClock
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

class RecyclerScrollListener(
    val kind: Byte,
    val target: Any,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (kind.toInt()) {
            1 -> {
                val activity = target as NativeFilmRollDetailActivity
                val wasPrefetchingAllowed = activity.prefetchingAllowed
                // Going from idle (0) to dragging (1) flips the flag from false to true and runs
                // the block below once; going from dragging to settling (2) does not run it again.
                activity.prefetchingAllowed = newState == 1 || newState == 2
                PhotoImageBinder.prefetchEnabled = activity.prefetchingAllowed
                // On entering motion, the grid image loads are cancelled and delayedRefreshTask is
                // pushed 2500 ms out. removeCallbacks runs first so at most one copy is pending.
                if (activity.prefetchingAllowed && !wasPrefetchingAllowed) {
                    activity.cancelPendingScroll()
                    PhotoImageBinder.cancelByPrefix("roll-grid")
                    PhotoImageBinder.cancelByPrefix("roll-grid-bind-warm")
                    if (activity.scrollBound) {
                        activity.mainHandler.removeCallbacks(activity.delayedRefreshTask)
                        activity.mainHandler.postDelayed(activity.delayedRefreshTask, 2500L)
                    }
                }
                // At idle, pending binds are retried first, and then the auto scroll task is
                // posted after 180 ms.
                if (newState == 0) {
                    activity.cancelPendingScroll()
                    activity.retryPendingBind()
                    activity.mainHandler.postDelayed(activity.autoScrollTask, 180L)
                }
            }
            2 -> {
                val homeView = target as HomeRollListView
                // Starting a drag collapses the cover currently held by the adapter: its animation
                // goes to 0, and the adapter drops it.
                if (newState == 1) {
                    val adapter = homeView.rollAdapter
                    val pressedItem = adapter.currentCoverHolder
                    if (pressedItem != null) {
                        pressedItem.selected = false
                        pressedItem.animateCover(0.0f, true)
                        adapter.currentCoverHolder = null
                    }
                }
                val wasHidden = homeView.hideCameraAdd
                homeView.hideCameraAdd = newState == 1 || newState == 2
                PhotoImageBinder.prefetchEnabled = homeView.hideCameraAdd
                // On entering motion, queued refresh and scroll runnables are dropped and image
                // bindings under the RecyclerView are disposed. lastStateKey is cleared, and cards
                // in the view and in the top bar become unselectable, with both calls sharing one
                // counter.
                if (homeView.hideCameraAdd && !wasHidden) {
                    homeView.mainHandler.removeCallbacks(homeView.refreshRunnable)
                    homeView.mainHandler.removeCallbacks(homeView.scrollRunnable)
                    PhotoImageBinder.disposeTree(Ref.IntRef(), recyclerView)
                    homeView.lastStateKey = null
                    val ref = Ref.IntRef()
                    HomeRollListView.setCardsSelectable(false, ref, homeView)
                    HomeRollListView.setCardsSelectable(false, ref, homeView.topBar)
                }
                // Both runnables are removed before being posted again, so only one of each is
                // pending: refresh after 120 ms and scroll after 400 ms.
                if (newState == 0) {
                    homeView.mainHandler.removeCallbacks(homeView.refreshRunnable)
                    homeView.mainHandler.removeCallbacks(homeView.scrollRunnable)
                    homeView.mainHandler.postDelayed(homeView.refreshRunnable, 120L)
                    homeView.mainHandler.postDelayed(homeView.scrollRunnable, 400L)
                }
            }
            3 -> {
                // The gallery prefetches here only once scrolling stops, while onScrolled's else
                // branch prefetches on every scroll event.
                if (newState == 0) {
                    (target as MediaStoreGalleryView).prefetchVisibleRange()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind.toInt()) {
            0 -> throw UnsupportedOperationException("library-internal: FastScroller.updateScrollPosition")
            1 -> {
                val activity = target as NativeFilmRollDetailActivity
                var measuredOffset = activity.headerScrollOffset
                // While a reload is pending, the stored header offset and the title collapse are
                // left untouched.
                if (!activity.reloadPending) {
                    val titleRowHeight = activity.titleRow.height
                    val metadataHeight = activity.metadataViewport.height
                    // The collapse range is the title row height plus the metadata height, and at
                    // least 1 dp; for example, 48 + 120 gives 168 px.
                    val maxOffset = maxOf(titleRowHeight + metadataHeight, activity.dpToPx(1))
                    val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                    measuredOffset = when {
                        layoutManager == null -> activity.headerScrollOffset.coerceIn(0, maxOffset)
                        layoutManager.findFirstVisibleItemPosition() == RecyclerView.NO_POSITION -> activity.headerScrollOffset.coerceIn(0, maxOffset)
                        // With item 0 on screen, the offset is how far its top sits above the top
                        // padding, clamped to the range. For example, paddingTop 16 and top -40
                        // give 56. Once item 0 is off screen, the header counts as fully
                        // collapsed.
                        layoutManager.findFirstVisibleItemPosition() <= 0 -> {
                            val top = layoutManager.findViewByPosition(0)
                            if (top != null) {
                                (recyclerView.paddingTop - top.top).coerceIn(0, maxOffset)
                            } else {
                                activity.headerScrollOffset.coerceIn(0, maxOffset)
                            }
                        }
                        else -> maxOffset
                    }
                }
                if (!activity.reloadPending) {
                    activity.headerScrollOffset = measuredOffset
                    activity.updateTitleCollapse(measuredOffset)
                }
                // The adapter's scroll handling runs only for vertical movement while binder
                // prefetch is off and no covers are still unloaded.
                if (dy != 0 && !PhotoImageBinder.prefetchEnabled && !activity.hasUnloadedCovers()) {
                    activity.photoGridAdapter.onListScrolled(recyclerView, dy)
                }
            }
            2 -> {
                val homeView = target as HomeRollListView
                if (dy != 0 && !homeView.hideCameraAdd) {
                    val now = SystemClock.elapsedRealtime()
                    // Rows are prefetched at most once per 48 ms of elapsed time. For example,
                    // events at 0, 30 and 50 ms trigger it at 0 and 50.
                    if (now - homeView.lastFrameTime >= 48L) {
                        homeView.lastFrameTime = now
                        homeView.rollAdapter.prefetchRows(recyclerView, dy)
                    }
                }
            }
            else -> {
                (target as MediaStoreGalleryView).prefetchVisibleRange()
            }
        }
    }
}
