package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.selrotec.SelrotecApp

/** Watches the process lifecycle: reaching STARTED is one of the events that may launch the polling job. */
class AppForegroundObserver(private val app: SelrotecApp) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        app.startConditionalJob()
    }
}
