package unnamed

import android.app.Activity
import android.graphics.Rect

/** The bounds of an activity's window on one range of Android versions. */
interface BoundsProvider {
    fun currentWindowBounds(activity: Activity): Rect
}
