package unnamed

import android.app.Activity
import android.graphics.Rect

/** Works out the bounds of an activity's window. */
interface WindowMetricsProvider {
    fun computeWindowBounds(activity: Activity): Rect

    companion object {
        const val TAG = "WindowMetrics"
    }
}
