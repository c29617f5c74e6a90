package unnamed

import com.selrotec.NativeWebDAVBrowserActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Draws the WebDAV browser again for each new state of its view model. */
class WebDavBrowserSyncWorker(
    private val activity: NativeWebDAVBrowserActivity,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.browseViewModel.state.collect { activity.render(it) }
    }
}
