package unnamed

import com.selrotec.NativeWebDAVConfigActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Modes 0 and 1 collect a state of the activity's view model; any other mode
 * hands a block to the activity's lifecycle helper.
 */
class WebDavConfigCollector(
    private val manager: NativeWebDAVConfigActivity,
    private val mode: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            // The cast throws if webDavClient is another type; collect suspends until the flow
            // ends or the coroutine is cancelled.
            0.toByte() -> (manager.webDavClient as WebDavBrowserViewModel).configState.flow
                .collect(WebDavConfigBinder(manager, 0))

            1.toByte() -> (manager.webDavClient as WebDavBrowserViewModel).saved.flow
                .collect(WebDavConfigBinder(manager, 1))

            else -> AppUtils3.repeatOnStarted(manager, SwitchingSuspendLambda(manager, null, 18) as suspend CoroutineScope.() -> Unit)
        }
    }
}
