/*
 * Runs a sync pass for the film roll view model and publishes its progress in lazyRepairState. It
 * starts four concurrent jobs, uses only the first job's Boolean result, and waits for all four to
 * finish before it chooses between the online and degraded offline states.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class SyncStateLambda(
    val viewModel: FilmRollViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(coroutineContextProvider: CoroutineScope) {
        val state = viewModel.lazyRepairState
        state.value = SyncState.CONFIG_SYNCING

        val reportSwitchSync = CoroutineBuilders.async(coroutineContextProvider, null, null, SyncCoroutine(viewModel, null, 1), 3)
        val liveMetaSync = coroutineContextProvider.async { HomeLoadLambda(11, viewModel).run() }
        val rollIndexSync = coroutineContextProvider.async { HomeLoadLambda(12, viewModel).run() }
        val backCompatIntegrate = coroutineContextProvider.async { HomeLoadLambda(13, viewModel).run() }

        // If that job fails, await rethrows the failure, so the state never moves past
        // CONFIG_SYNCING.
        val isOnline = reportSwitchSync.await() as Boolean
        liveMetaSync.join()
        rollIndexSync.join()
        backCompatIntegrate.join()

        state.value =
            if (isOnline) SyncState.ONLINE_READY
            else SyncState.DEGRADED_OFFLINE

        if (!isOnline) return

        // After 1200 ms, LOCAL_READY replaces ONLINE_READY only if the roll syncer is not pulling;
        // otherwise ONLINE_READY stays.
        Delays.delay(1_200L)
        val isPulling = viewModel.rollSyncer.pullState.pulling.value as Boolean
        if (!isPulling) {
            state.value = SyncState.LOCAL_READY
        }
    }
}
