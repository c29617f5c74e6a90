/*
 * Runs a catch-up pull as a WorkManager job that Hilt builds with assisted context and parameters
 * plus an injected SyncEngine and UserAuthManager. When logged in, a true pull result clears the
 * sync flags and schedules the photo upload. A false result or any thrown exception asks
 * WorkManager to retry the job later.
 */
package com.selrotec.data.sync

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import unnamed.SyncEngine
import unnamed.SelrotecHelpers
import unnamed.UserAuthManager

/**
 * 追赶同步任务：已登录时拉取一次变更，成功后安排照片上传，失败则重试。
 */
@HiltWorker
class CloudSyncCatchupWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncEngine: SyncEngine,
    private val userAuthManager: UserAuthManager,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            // Being logged out counts as success, so the job finishes without retries until work
            // is enqueued again.
            if (!userAuthManager.isLoggedIn.value) {
                return Result.success()
            }
            val ok = syncEngine.pullChanges()
            if (ok) {
                syncEngine.setSyncActive(active = false, error = false)
                SelrotecHelpers.schedulePhotoUpload(applicationContext)
                Log.d(TAG, "catchup success")
                Result.success()
            } else {
                Log.w(TAG, "catchup pull returned false")
                Result.retry()
            }
        } catch (e: Exception) {
            Log.w(TAG, "catchup error", e)
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "CloudSyncCatchupWorker"
    }
}
