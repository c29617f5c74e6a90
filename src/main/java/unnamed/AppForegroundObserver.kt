package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.selrotec.SelrotecApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Watches the process lifecycle: reaching STARTED is one of the events that may launch the polling job. */
class AppForegroundObserver(private val app: SelrotecApp) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        app.startConditionalJob()
        // Each return to the foreground of an initialized app: the scheduler's throttles choose a pull or the pending push alone.
        if (app.initialized) app.appScope.launch(Dispatchers.IO) { app.syncScheduler.foregroundPull() }
    }
}
