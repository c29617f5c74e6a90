/*
 * Both public constructors take the same three values and differ only in parameter order, which
 * selects the mode. Passing enabled, item, activity gives mode 1, and passing enabled, activity,
 * item gives mode 0. In either mode a click does nothing when enabled is false. The preview path
 * builds its views inside the activity and records them in currentItem and placeholderFrame. The
 * selection path updates the activity's view-model state flow in place of any view.
 */
package unnamed

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.data.model.WebDAVItem

// Mode 0 opens a full-screen image preview, mode 1 opens a folder or toggles the item's selection.
class WebDavItemClickListener private constructor(
    private val mode: Int,
    private val enabled: Boolean,
    private val item: WebDAVItem,
    private val activity: NativeWebDAVBrowserActivity,
) : View.OnClickListener {

    constructor(
        enabled: Boolean,
        item: WebDAVItem,
        activity: NativeWebDAVBrowserActivity,
    ) : this(1, enabled, item, activity)

    constructor(
        enabled: Boolean,
        activity: NativeWebDAVBrowserActivity,
        item: WebDAVItem,
    ) : this(0, enabled, item, activity)

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                if (!enabled) return
                val activity = this.activity
                // A preview opens only when no item is current, so extra clicks do not stack
                // overlays; currentItem is set first to claim the slot.
                if (activity.currentItem == null) {
                    activity.currentItem = item
                    val frame = FrameLayout(activity).apply {
                        setBackgroundColor(Color.BLACK)
                    }
                    val statusText = activity.createTextView(16f, Color.WHITE, FontWeight2.Regular, "无法加载图片")
                    statusText.gravity = Gravity.CENTER
                    statusText.visibility = View.GONE
                    val imageView = ImageView(activity).apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    // The preview reuses the thumbnail cached under the item's path; a recycled
                    // bitmap is treated like a missing one and the status text is shown.
                    val cached = activity.thumbnailCache.get(item.path)
                    if (cached != null && !cached.isRecycled) {
                        imageView.setImageBitmap(cached)
                    } else {
                        statusText.visibility = View.VISIBLE
                    }
                    frame.addView(imageView, NativeWebDAVBrowserActivity.matchParentParams())
                    // Added after the image, so the text is drawn on top of it.
                    frame.addView(statusText, NativeWebDAVBrowserActivity.matchParentParams())
                    frame.setOnClickListener(ClickDispatcher3(15, activity))
                    activity.windowRoot.addView(frame, NativeWebDAVBrowserActivity.matchParentParams())
                    activity.placeholderFrame = frame
                }
            }
            else -> {
                if (!enabled) return
                if (item.isDirectory) {
                    val path = item.path
                    activity.openDirectory(path, true)
                } else {
                    val viewModel = activity.viewModel
                    if (!item.isDirectory) {
                        val stateFlow = viewModel.state
                        // Toggle the item in the selection, retrying until the state update wins.
                        do {
                            val current = stateFlow.value
                            // A copy is edited so the set in the current state is never mutated;
                            // for example, with {A} selected, clicking A yields {} and clicking B
                            // yields {A, B}.
                            val selected = current.selectedItems.toMutableSet()
                            if (selected.contains(item)) {
                                selected.remove(item)
                            } else {
                                selected.add(item)
                            }
                        } while (!stateFlow.compareAndSet(current, current.copy(selectedItems = selected)))
                    }
                }
            }
        }
    }
}
