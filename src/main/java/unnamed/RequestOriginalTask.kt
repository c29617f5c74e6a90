package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/**
 * The photo screen's 原图 for a cloud photo: fetches its original through [loadOssOriginal]; the job
 * stays in [FilmRollViewModel.entries] while it runs, so a second tap can cancel it.
 */
class RequestOriginalTask(
    private val photoId: String,
    private val cloudKey: String,
    private val viewModel: FilmRollViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val job = scope.coroutineContext.job
        viewModel.entries[photoId] = job
        try {
            viewModel.loadOssOriginal(photoId, cloudKey)
        } finally {
            viewModel.entries.remove(photoId, job)
        }
    }
}
