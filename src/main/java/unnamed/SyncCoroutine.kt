/*
 * Runs one of three suspend tasks, chosen by the kind byte, against a receiver cast to the type
 * that task needs, so kind and receiver must be passed as a matching pair. Kind 0 resets the
 * film-roll download state after a delay. Kind 1 fetches film models and records an error state.
 * Any other value syncs the current user after login.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.selrotec.SelrotecApp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyncCoroutine(
    private val kind: Byte,
    private val receiver: Any
) : suspend (CoroutineScope) -> Any? {
    /**
     * The completion argument is accepted and dropped; only kind and receiver are kept.
     */
    constructor(receiver: Any, completion: Any?, kind: Byte) : this(kind, receiver)

    override suspend operator fun invoke(p1: CoroutineScope): Any? = when (kind.toInt()) {
        0 -> runDownloadState(receiver as FilmRollViewModel)
        1 -> runFetchModels(receiver as FilmRollViewModel)
        else -> runLoginSync(receiver as SelrotecApp)
    }

    private suspend fun runDownloadState(
        vm: FilmRollViewModel,
    ) {
        try {
            delay(3000)
            vm.downloadState.update { ImportState(false, ImportPhase.PREPARING, 0, 0, 0, 0, 0, "") }
        } catch (e: CancellationException) {
            // On cancellation the follow-up action still runs under NonCancellable, and the
            // exception is then rethrown so cancellation keeps propagating.
            withContext(NonCancellable, DeferredActionLambda(vm, null, 2))
            throw e
        }
    }

    private suspend fun runFetchModels(
        vm: FilmRollViewModel,
    ): Boolean {
        val state = vm.alipayState
        val result = vm.filmRepository.fetchFilmModels(true)
        // The failure branch needs both a non-null result and an empty model list. A result
        // returned while models are already loaded takes the success branch and clears the state.
        return if (result != null && vm.filmRepository.filmModels.value.isEmpty()) {
            state.value = result
            if (AppUtils.isNetworkErrorMessage(result)) {
                vm.activeJob?.cancel()
                // Cancelling first means activeJob holds at most one retry job.
                vm.activeJob = vm.viewModelScope.launch { HomeLoadLambda(9, vm).run() }
            }
            false
        } else {
            vm.activeJob?.cancel()
            vm.activeJob = null
            state.value = null
            vm.backfillRollCovers()
            true
        }
    }

    private suspend fun runLoginSync(
        app: SelrotecApp,
    ) {
        try {
            val userId = app.userAuthManager.currentUser.value?.id
            if (userId.isNullOrBlank()) {
                Log.e("SelrotecApp", "Login sync skipped: currentUser.id is null")
            } else if (app.syncEngine.handleLogin(userId)) {
                app.syncScheduler.triggerSync(SyncEvent.Login)
            }
            // Runs whether the sync ran, was skipped for a missing id or was declined by
            // handleLogin, but not after an exception above it.
            app.userAuthManager.registerAndroidUser()
        } catch (e: Exception) {
            Log.e("SelrotecApp", "Login sync error", e)
        }
    }
}
