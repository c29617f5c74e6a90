package unnamed

import android.app.Activity

/** Ends a screen once its slide-out animation has finished; kind names the screen. */
class ExitEndAction(private val kind: Byte, private val activity: Activity) : Runnable {
    override fun run() {
        activity.finish()
    }
}
