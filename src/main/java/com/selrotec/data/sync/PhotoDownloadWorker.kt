/*
 * Logs one line and returns success without touching any data, so every run of this worker
 * completes on its first attempt and WorkManager never retries it.
 */
package com.selrotec.data.sync

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * 遗留的 `photo_download` 任务：不做任何处理，直接返回成功。
 */
@HiltWorker
class PhotoDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.i(TAG, "Legacy photo_download work ignored")
        return Result.success()
    }

    companion object {
        private const val TAG = "PhotoDownloadWorker"
    }
}
