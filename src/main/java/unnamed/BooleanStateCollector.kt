package unnamed

import com.selrotec.SelrotecApp
import kotlin.jvm.internal.Ref

internal class BooleanStateCollector(private val app: SelrotecApp) {
    suspend fun run(scope: CoroutineContextProvider) {
        // Seeded with the current login state, so each collected emission can be compared with the
        // previous value.
        val lastState = Ref.BooleanRef().apply {
            element = app.userAuthManager.loginState.a.value
        }
        // Never returns: the state flow is collected until the scope is cancelled
        app.userAuthManager.loginState.a.collect(StateChangeCollector(lastState, scope, app))
    }
}
