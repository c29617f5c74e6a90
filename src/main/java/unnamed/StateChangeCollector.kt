/*
 * Turns a stream of login flags into sync work, using a shared Ref to remember the last value;
 * only a change of value launches an IO coroutine, with SyncCoroutine kind 2 on true and
 * AppLaunchTasks kind 0 on false.
 */
package unnamed

import com.selrotec.SelrotecApp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Reacts to login changes: a login runs the login sync, a logout the logout clean-up. */
class StateChangeCollector(
    private val lastState: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val app: SelrotecApp,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Storing the new value before comparing means a repeat of the same value launches
        // nothing.
        val previous = lastState.element
        lastState.element = value
        if (value == previous) return
        if (value) {
            scope.launch(Dispatchers.IO) { SyncCoroutine(app, null, 2).invoke(this) }
        } else {
            scope.launch(Dispatchers.IO, block = AppLaunchTasks(app, null, 0))
        }
    }
}
