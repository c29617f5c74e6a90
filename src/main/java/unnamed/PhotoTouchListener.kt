package unnamed

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.selrotec.data.model.Photo

/**
 * Touches on a grid cell: a tap opens the photo (or toggles it while selecting), a long press
 * opens the photo's preview menu, or starts selecting while the grid is in selection mode.
 */
class PhotoTouchListener(val adapter: PhotoGridAdapter, val holder: PhotoViewHolder3, val photo: Photo) : View.OnTouchListener {
    private val detector = GestureDetector(holder.itemView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (adapter.selectionMode) {
                adapter.onDetailClick(photo)
            } else {
                adapter.dispatch.invoke(photo, holder.imageView, holder.title, holder.renderMode ?: RotationMode.RAW_WITH_VIEW_ROTATION)
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (adapter.selectionMode) adapter.onDetailLongClick(photo) else adapter.onActionClick(photo, holder)
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
