package unnamed

import android.app.Activity

/** Closes a sheet screen once its slide-down animation has finished; kind names the screen. */
class HideSheetEndAction(private val activity: Activity, private val kind: Byte) : Runnable {
    override fun run() {
        activity.finish()
    }
}
