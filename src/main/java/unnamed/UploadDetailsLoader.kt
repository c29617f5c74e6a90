/*
 * A suspend function of a coroutine scope. invoke hands every captured input to UploadStateUpdater
 * with kind 2 and returns its result as the triple of roll summaries, outstanding photo rows and
 * roll names. A null userId is passed as an empty string, and the completion argument is ignored.
 */
package unnamed

import com.selrotec.data.local.entity.PhotoUploadTask
import kotlinx.coroutines.CoroutineScope

/** Off the main thread: the per-roll summaries, outstanding photos and roll names of the upload queue. */
class UploadDetailsLoader(
    private val tasks: List<PhotoUploadTask>,
    private val engine: SyncEngine,
    private val rolls: List<Any?>,
    private val userId: String?,
    private val filmModels: List<Any?>,
    private val bundle: SyncProgressRecomputeBundle,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Triple<List<PartialSyncRollSummary>, List<CloudSyncOutstandingPhotoRow>, Map<String, String>> {
    /**
     * Only the Triple itself is checked at runtime; its element types are not, so a mismatch
     * appears later, where the elements are read.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Triple<List<PartialSyncRollSummary>, List<CloudSyncOutstandingPhotoRow>, Map<String, String>> =
        UploadStateUpdater(2, tasks, userId.orEmpty(), engine, rolls, bundle, filmModels).run()
            as Triple<List<PartialSyncRollSummary>, List<CloudSyncOutstandingPhotoRow>, Map<String, String>>
}
