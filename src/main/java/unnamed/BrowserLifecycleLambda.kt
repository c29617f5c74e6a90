package unnamed

import com.selrotec.NativeBaiduBrowserActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** While the browser is started: collects its entries, its state and the login errors. */
class BrowserLifecycleLambda(
    private val activity: NativeBaiduBrowserActivity,
    continuation: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (variant in 0..2) {
            scope.launch(block = BaiduBrowserCollector(activity, null, variant.toByte()))
        }
    }
}
