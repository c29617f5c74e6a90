/*
 * Calls while the shared refreshing flag is set are ignored; the flag is raised before launch and
 * lowered in finally, even when the fetch throws.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reloads the Pro device list; the refresh button stays disabled while it runs. */
class RefreshDevicesAction(
    private val scope: CoroutineScope,
    private val manager: DeviceManager,
    private val refreshing: MutableState<Boolean>,
    private val devices: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        if (refreshing.value) return
        refreshing.value = true
        scope.launch {
            try {
                // A null fetch result leaves the shown list as it was.
                manager.fetchProDevices()?.let { devices.value = it }
            } finally {
                refreshing.value = false
            }
        }
    }
}
