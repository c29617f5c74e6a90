package unnamed

import android.view.ViewGroup

/** Layout parameters for an activity's Compose content view. */
object ContentLayout {
    val defaultParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
