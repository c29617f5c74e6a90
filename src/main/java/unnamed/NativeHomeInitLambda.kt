/*
 * Launches a batch of the activity's background jobs into a scope the caller supplies. Each job
 * runs in its own coroutine, so the jobs run side by side, and one that loops or suspends does not
 * hold up the rest.
 */
package unnamed

import com.selrotec.NativeHomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts the activity's background jobs in the given scope; type 0 is the startup set
internal class NativeHomeInitLambda(
    private val activity: NativeHomeActivity,
    private val type: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Returns as soon as the jobs are launched, not when they finish. Cancelling the scope cancels
     * every one of them.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (type) {
            // Launch order sets no order of completion. Unless the scope has a SupervisorJob, an
            // uncaught exception in one job cancels the scope and its other jobs.
            0 -> {
                scope.launch { activity.setDownLoadBtnState() }
                scope.launch { activity.restoreAssignSyncTaskStatus() }
                scope.launch { activity.checkRecycleUploadedLoop() }
                scope.launch { activity.photoAssignLoadMore() }
                scope.launch { activity.refreshAssignCardStatus() }
                scope.launch { activity.reAssignSelfDownloadTaskLookup() }
                scope.launch { activity.autoUploadFlow() }
                scope.launch { activity.checkAutoUploadStatusFun() }
                scope.launch { activity.checkOverQuotaFun() }
                scope.launch { activity.checkDownLoadStatus() }
                scope.launch { activity.checkUploadStatus() }
                scope.launch { activity.checkDownLoadResultFun() }
                scope.launch { activity.checkUploadResultFun() }
                scope.launch { activity.syncSettingFlow() }
                scope.launch { activity.initUploadStatus() }
                scope.launch { activity.initDownLoadStatus() }
                scope.launch { activity.initCheckOverQuota() }
                scope.launch { activity.initAutoUploadStatus() }
                scope.launch { activity.initJsonbinTab() }
            }
            else -> {
                // Any type other than 0 launches only these two jobs.
                scope.launch { activity.watchJsonbinMaintenanceTicker() }
                scope.launch { activity.startAutoCheckUpdatesIfNeeded() }
            }
        }
    }
}
