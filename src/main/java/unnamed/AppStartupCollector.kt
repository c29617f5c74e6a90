package unnamed

import com.selrotec.SelrotecApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Watches a startup flow and, whenever its value changes after the first one, runs the Pro status
 * sync, which waits for the sync engine and then asks for an entitlement-changed sync. Built
 * (scope, app) it watches the Pro state paired with the signed-in user; built (app, scope) the
 * local entitlement.
 */
class AppStartupCollector(
    private val app: SelrotecApp,
    private val scope: CoroutineScope,
) : FlowCollector<Any?> {
    constructor(scope: CoroutineScope, app: SelrotecApp) : this(app, scope)

    private var seen = false
    private var last: Any? = null

    override suspend fun emit(value: Any?) {
        val changed = seen && last != value
        seen = true
        last = value
        if (changed) {
            @Suppress("UNCHECKED_CAST")
            scope.launch(block = ProStatusSyncLambda(app, true, null, 1) as suspend CoroutineScope.() -> Unit)
        }
    }
}
