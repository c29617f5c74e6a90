package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.selrotec.SelrotecApp

/** Keeps the app's live activities in [SelrotecApp.trackedActivities], held weakly, from creation to destruction. */
class ActivityTracker(private val app: SelrotecApp?) : Application.ActivityLifecycleCallbacks {
    /** The activity being recreated, for callers that track one activity through a recreation. */
    var activity: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val app = app ?: return
        synchronized(app.frontLock) { app.trackedActivities[activity] = true }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val app = app ?: return
        synchronized(app.frontLock) { app.trackedActivities.remove(activity) }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
