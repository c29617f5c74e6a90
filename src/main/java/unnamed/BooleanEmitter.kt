/*
 * Reacts to a stream of authentication flags: only a change from false to true clears the
 * bootstrap backoff and runs handleAuthenticated. In that case it also launches a pro status sync
 * on the IO dispatcher, but only when the pro store reads unlocked.
 */
package unnamed

import kotlin.jvm.internal.Ref

class BooleanEmitter(
    val previousValue: Ref.BooleanRef,
    val viewModel: FilmRollViewModel
) : ValueCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isAuthenticated = value
        if (previousValue.element == false && isAuthenticated) {
            viewModel.deviceAuthManager.clearBootstrapBackoff()
            viewModel.handleAuthenticated()
            if (viewModel.proStore.isUnlocked.state.value as Boolean) {
                CoroutineBuilders.launch(
                    CoroutineScopes.scopeOf(viewModel),
                    DispatcherHolder.io,
                    null,
                    ProStatusSyncLambda(viewModel, false, null, 0.toByte()),
                    2
                )
            }
        }
        // Saved after every value, so a run of true values triggers only once.
        previousValue.element = isAuthenticated
    }
}
