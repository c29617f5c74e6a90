package unnamed

import kotlinx.coroutines.CoroutineScope

class SyncStateLambda(
    val viewModel: FilmRollViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * Starts four sync tasks at once and waits for all of them before setting the state, so
     * ONLINE_READY or DEGRADED_OFFLINE is never shown early.
     */
    override suspend operator fun invoke(coroutineContextProvider: CoroutineScope) {
        val state = viewModel.lazyRepairState
        state.updateState(null, SyncState.CONFIG_SYNCING)

        val reportSwitchSync = CoroutineBuilders.launch(coroutineContextProvider, null, SyncCoroutine(viewModel, null, 1), 3)
        val liveMetaSync = CoroutineBuilders.async(coroutineContextProvider, null, null, HomeLoadLambda(viewModel, null, 11), 3)
        val rollIndexSync = CoroutineBuilders.async(coroutineContextProvider, null, null, HomeLoadLambda(viewModel, null, 12), 3)
        val backCompatIntegrate = CoroutineBuilders.async(coroutineContextProvider, null, null, HomeLoadLambda(viewModel, null, 13), 3)

        // Only the first task's result decides online versus offline.
        val isOnline = reportSwitchSync.await() as Boolean
        liveMetaSync.join()
        rollIndexSync.join()
        backCompatIntegrate.join()

        state.updateState(
            null, if (isOnline) SyncState.ONLINE_READY
            else SyncState.DEGRADED_OFFLINE
        )

        // When offline, the state stays at DEGRADED_OFFLINE.
        if (!isOnline) return

        // After 1.2 s, LOCAL_READY is set only if no pull is running.
        Delays.delay(1_200L)
        val isPulling = viewModel.rollSyncer.pullState.pulling.value as Boolean
        if (!isPulling) {
            state.updateState(null, SyncState.LOCAL_READY)
        }
    }
}
