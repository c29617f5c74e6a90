package unnamed

import android.app.Activity

/** Lifecycle checks before touching an activity's window. */
object ActivityState {
    /** Whether [activity] may still show a dialog: neither finishing nor destroyed. */
    fun isActive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
