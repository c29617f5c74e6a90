package unnamed

import kotlinx.coroutines.CoroutineScope

import com.selrotec.SelrotecApp
import kotlin.jvm.internal.Ref

internal class BooleanStateCollector(private val app: SelrotecApp) {
    suspend fun run(scope: CoroutineScope) {
        // Seeded with the current login state, so each collected emission can be compared with the
        // previous value.
        val lastState = Ref.BooleanRef().apply {
            element = app.userAuthManager.isLoggedIn.value
        }
        // Never returns: the state flow is collected until the scope is cancelled
        app.userAuthManager.isLoggedIn.collect(StateChangeCollector(lastState, scope, app))
    }
}
