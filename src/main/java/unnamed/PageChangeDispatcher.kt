/*
 * ViewPager2 callback that runs in one of two modes, set by its constructor. With no arguments it
 * is mode 0, which fans every page event out to a list of listeners held in `target`. Given a
 * photo detail activity it is mode 1, which ignores scroll events and, when a page is selected,
 * refreshes the activity and prefetches the neighbouring photos.
 */
package unnamed

import coil.size.Scale
import com.selrotec.NativePhotoDetailActivity
import java.util.ConcurrentModificationException

class PageChangeDispatcher : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
    val mode: Byte
    val target: Any

    constructor() : super() {
        mode = 0
        // The list starts empty, with room for three listeners.
        target = ArrayList<PageChangeListener>(3)
    }

    constructor(nativePhotoDetailActivity: NativePhotoDetailActivity) : super() {
        mode = 1
        target = nativePhotoDetailActivity
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (mode.toInt()) {
            0 -> try {
                val list = target as ArrayList<PageChangeListener>
                // The listener count is read once before the loop. A
                // ConcurrentModificationException is reported, and the remaining listeners miss
                // that event.
                val size = list.size
                for (index in 0 until size) {
                    list[index].onPageScrollStateChanged(state)
                }
            } catch (e: ConcurrentModificationException) {
                Log2.report("Adding and removing callbacks during dispatch to callbacks is not supported", e)
            }
            else -> { /* no-op */ }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (mode.toInt()) {
            0 -> try {
                val list = target as ArrayList<PageChangeListener>
                val size = list.size
                for (index in 0 until size) {
                    list[index].onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                Log2.report("Adding and removing callbacks during dispatch to callbacks is not supported", e)
            }
            else -> { /* no-op */ }
        }
    }

    override fun onPageSelected(position: Int) {
        when (mode.toInt()) {
            0 -> try {
                val list = target as ArrayList<PageChangeListener>
                val size = list.size
                for (index in 0 until size) {
                    list[index].onPageSelected(position)
                }
            } catch (e: ConcurrentModificationException) {
                Log2.report("Adding and removing callbacks during dispatch to callbacks is not supported", e)
            }
            else -> {
                // The pending selection is cleared before the title, actions and info are
                // refreshed. The photo is shown only when the position is within the activity's
                // list.
                val activity = target as NativePhotoDetailActivity
                activity.pendingSelection = null
                activity.refreshTitle()
                activity.refreshActions()
                activity.refreshInfo()
                activity.photos.getOrNull(position)?.let { activity.showPhoto(it) }
                val adapter = activity.adapter
                // Prefetch the pages around the selected one
                val neighbours = listOf(position + 1, position - 1, position + 2)
                    .filter { it >= 0 && it < adapter.photos.size }
                val requests = neighbours.map { index ->
                    val photo = adapter.photos[index]
                    // Each request is bounded to 2048 by 2048 and uses FIT scaling. The URLs are
                    // looked up by photo id in the adapter's maps, so an id with no entry gives
                    // null.
                    BindIntent(
                        photo.id, DetailMode.DETAIL, 2048, 2048, photo = photo,
                        cloudThumbUrl = adapter.titleLabels[photo.id], cloudDetailUrl = adapter.dateLabels[photo.id], sessionGridDisplayUrl = adapter.locationLabels[photo.id],
                        scale = Scale.FIT, autoBake = BakeMode.DETAIL,
                        cloudOriginalUrl = adapter.tagLabels[photo.id], detailHighUrl = adapter.exifLabels[photo.id],
                    )
                }
                PhotoImageBinder.prefetch(activity, "photo-detail", requests, true)
            }
        }
    }
}
