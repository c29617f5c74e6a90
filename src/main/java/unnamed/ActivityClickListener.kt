package unnamed

import android.view.View
import com.selrotec.NativeBaiduBrowserActivity

/** A tap on the Baidu browser's full-screen preview (kind 1) closes it. */
class ActivityClickListener(private val activity: NativeBaiduBrowserActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.previewOverlay?.let(activity.windowRoot::removeView)
        activity.previewOverlay = null
        activity.previewItem = null
    }
}
