package unnamed

import android.app.Activity
import android.graphics.Rect
import androidx.annotation.RequiresApi

/** Android 11 and later report the window bounds directly. */
@RequiresApi(30)
object Api30Bounds : BoundsProvider {
    override fun currentWindowBounds(activity: Activity): Rect = Rect(activity.windowManager.currentWindowMetrics.bounds)
}
