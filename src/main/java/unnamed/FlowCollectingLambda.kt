/*
 * Builds the coroutine body an activity uses to collect a flow into an ActionEmitter, either
 * directly or restarted each time the activity is started.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import com.selrotec.NativeDevelopmentOrderActivity
import kotlinx.coroutines.CoroutineScope

class FlowCollectingLambda(
    private val kind: Byte,
    private val activity: NativeDevelopmentOrderActivity,
    private val flow: Flow2<*>,
    private val function: (Any?) -> Any?,
) {

    /**
     * Each read builds a new lambda. Kind 0 collects directly. Any other kind wraps a kind-0 block
     * in repeatOnStarted for the activity.
     */
    val run: suspend CoroutineScope.() -> Unit
        get() = when (kind.toInt()) {
            0 -> ({ flow.collect(ActionEmitter(function, activity, 4)) })
            else -> {
                val destroyedState = Lifecycle.State.DESTROYED
                val collectBlock = FlowCollectingLambda(0, activity, flow, function).run
                ({ AppUtils3.repeatOnStarted(activity, collectBlock) })
            }
        }
}
