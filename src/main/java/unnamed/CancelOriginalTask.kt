package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * Run after a second tap on 原图 has cancelled the photo's original download: a Baidu original's
 * load (kind 0, the only one) is stopped too, and the photo's status goes back from downloading.
 */
class CancelOriginalTask(
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val photoId: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val job = synchronized(viewModel.loadingJobs) { viewModel.loadingJobs.remove(photoId) } ?: return
        job.cancel()
        viewModel.updateStatus(rollId, photoId, true)
    }
}
