package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Follows the shared location state for the picker view: [kind] 1 hands each new location to the
 * view, 2 requests a location as soon as the permission is granted.
 */
class ActivityRefreshLambda(
    private val view: LocationPickerView,
    continuation: Continuation<*>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind.toInt() == 1) {
            view.locationStore.active.flow.collect { if (it != null) LocationFlowCollector(view, 0).emit(it) }
        } else {
            view.locationStore.permissionGranted.flow.collect { if (it == true) view.requestLocation() }
        }
    }
}
