/*
 * Runs one suspend body for FilmRollViewModel, chosen by the kind byte given at construction.
 * run() dispatches on that byte to calls against the view model's repository, syncer, lock and
 * auth services. Every kind returns Unit except kind 8, which returns the token-refresh result,
 * and kind 1, which throws. Any byte not listed falls through to fetching the verification config.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.withContext

// Coroutine bodies launched for FilmRollViewModel; kind selects which body runs.
class HomeLoadLambda(private val kind: Byte, private val viewModel: FilmRollViewModel) {
    suspend fun run(): Any? {
        when (kind) {
            // Each later change of the Baidu login (the current state is skipped) reaches the post-login repair.
            0.toByte() -> viewModel.baiduAuthService.isAuthenticated().drop(1).collect(SwitchCollector(0, viewModel))
            // No caller builds kind 1; the catalog it cached has no source in the sync engine.
            1.toByte() -> throw UnsupportedOperationException("HomeLoadLambda kind 1 is not built by any caller")
            2.toByte() -> viewModel.rollSyncer.syncPendingRolls()
            3.toByte() -> viewModel.fileLock.refresh(viewModel.connectionState.state.value)
            4.toByte() -> {
                // Cancellation is rethrown so the coroutine still stops. Any other failure sets
                // downloadStatus to false, and the null from the catch skips the let, so false
                // stays.
                try {
                    viewModel.baiduNetdiskService.isSvipAccount()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    viewModel.downloadStatus.value = false
                    null
                }?.let { svip -> viewModel.downloadStatus.value = svip }
            }
            5.toByte() -> try {
                // Any failure of the forced refresh is discarded, so run still ends with Unit.
                viewModel.filmRepository.fetchFilmModels(forceRefresh = true)
            } catch (e: Exception) { }
            6.toByte() -> viewModel.rollSyncer.syncMoreRolls()
            7.toByte() -> viewModel.filmRepository.fetchLabs(forceRefresh = true)
            8.toByte() -> {
                val appScope = viewModel.appScope
                val context = viewModel.context
                // With no current user, both phone and userId are null and are passed on as null.
                val phone = appScope.currentUser.value?.phone
                val userId = appScope.currentUser.value?.id
                return withContext(DispatcherHolder.IoDispatcher) { viewModel.baiduAuthService.manualRefreshTokenStep2(context, phone, userId) }
            }
            9.toByte() -> {
                // The check runs only after the 5000 ms wait, so a fetch finishing inside that
                // time prevents the onVideoStateChanged call.
                delay(5000L)
                if (viewModel.filmRepository.filmModels.value.isEmpty() && viewModel.networkObserver.isConnected.value)
                    viewModel.onVideoStateChanged()
            }
            10.toByte() -> viewModel.rollSyncer.syncRolls(connected = viewModel.connectionState.state.value, increment = true)
            11.toByte() -> viewModel.filmRepository.fetchFrameFormatOptionsCatalog(forceRefresh = true)
            12.toByte() -> viewModel.filmRepository.fetchLabs(forceRefresh = true)
            else -> viewModel.filmRepository.fetchProVerificationConfig()
        }
        // Reached by every kind except 8, which returns its own value, and 1, which throws.
        return Unit
    }
}
