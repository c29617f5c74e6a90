package unnamed

import android.app.Activity
import android.graphics.Rect

/** Bounds read from the display for the Android versions without window metrics. */
enum class PlatformBounds : BoundsProvider {
    /** Android 9: the app area of the display, which a multi-window split also reports. */
    API_28;

    override fun currentWindowBounds(activity: Activity): Rect =
        Rect().also { activity.windowManager.defaultDisplay.getRectSize(it) }
}
