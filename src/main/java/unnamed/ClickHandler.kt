package unnamed

import android.view.View

/** Clicks of the fixed camera picker rows: kind 0 picks no camera, kind 1 retries the load. */
class ClickHandler(private val picker: CameraPickerView, private val kind: Byte) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind.toInt()) {
            0 -> picker.selectCamera(null)
            else -> picker.loadMoreLater(false)
        }
    }
}
