package unnamed

import com.selrotec.util.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The update check run in the view model's scope: [FilmRollViewModel.isCheckingForUpdates] is set
 * while it runs, and exactly one of the three callbacks gets the outcome.
 */
class ViewModelCoroutine(
    private val viewModel: FilmRollViewModel,
    private val onCheckFailed: (Any?) -> Unit,
    private val onUpToDate: () -> Any?,
    private val onUpdateFound: (Any?) -> Unit,
    continuation: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.isCheckingForUpdates.value = true
        val outcome: Result<UpdateManager.UpdateInfo?> = try {
            Result.success(withContext(Dispatchers.IO) { VersionCheckLambda(viewModel.context, null, null, null).checkVersion() })
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            viewModel.isCheckingForUpdates.value = false
        }
        outcome.fold(
            onSuccess = { info -> if (info != null) onUpdateFound(info) else onUpToDate() },
            onFailure = { onCheckFailed(it) },
        )
    }
}
