package unnamed

import kotlinx.coroutines.CoroutineScope

/** A background job of the shared view model; kind 2 syncs the rolls with the cloud after a plan change. */
class ViewModelLambda(private val viewModel: FilmRollViewModel, private val kind: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { viewModel.rollSyncer.syncRolls(connected = viewModel.connectionState.value, increment = true) }
    }
}
