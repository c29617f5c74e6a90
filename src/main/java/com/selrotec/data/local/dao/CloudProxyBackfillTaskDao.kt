package com.selrotec.data.local.dao

import com.selrotec.data.local.entity.CloudProxyBackfillTask

/**
 * The queue of photos whose cloud proxy thumbnail is still to be made. A task runs when PENDING
 * or RETRYABLE_FAILURE and due; while it runs, its status names the stage it reached.
 */
interface CloudProxyBackfillTaskDao {

    /** Queues a task; a photo already queued keeps its task. */
    suspend fun enqueue(task: CloudProxyBackfillTask)

    suspend fun get(photoId: String): CloudProxyBackfillTask?

    suspend fun getRunnable(now: Long, limit: Int): List<CloudProxyBackfillTask>

    suspend fun getAllForDebug(): List<CloudProxyBackfillTask>

    suspend fun getNextRetryAt(): Long?

    /** Tasks left in a running stage since before [staleBefore] become PENDING again. */
    suspend fun recoverStaleRunning(staleBefore: Long, now: Long)

    suspend fun update(task: CloudProxyBackfillTask)

    suspend fun delete(photoId: String)

    /** Records the stage a task reached, with the files it made so far; a task for another source key is left alone. */
    suspend fun saveCheckpoint(
        photoId: String,
        sourceCloudKey: String,
        status: String,
        downloadedContentType: String? = null,
        downloadedOriginalPath: String? = null,
        generatedProxyPath: String? = null,
        pendingThumbCloudKey: String? = null,
    ) {
        val task = get(photoId)?.takeIf { it.sourceCloudKey == sourceCloudKey } ?: return
        update(
            task.copy(
                status = status,
                sourceContentType = downloadedContentType ?: task.sourceContentType,
                downloadedOriginalPath = downloadedOriginalPath ?: task.downloadedOriginalPath,
                generatedProxyPath = generatedProxyPath ?: task.generatedProxyPath,
                pendingThumbCloudKey = pendingThumbCloudKey ?: task.pendingThumbCloudKey,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    suspend fun markPermanentFailure(photoId: String, sourceCloudKey: String, errorType: String, message: String?) {
        val task = get(photoId)?.takeIf { it.sourceCloudKey == sourceCloudKey } ?: return
        update(
            task.copy(
                status = "PERMANENT_FAILURE",
                attemptCount = task.attemptCount + 1,
                lastErrorType = errorType,
                lastErrorMessage = message,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    suspend fun markRetryableFailure(photoId: String, sourceCloudKey: String, nextAttemptAt: Long, errorType: String, message: String?) {
        val task = get(photoId)?.takeIf { it.sourceCloudKey == sourceCloudKey } ?: return
        update(
            task.copy(
                status = "RETRYABLE_FAILURE",
                attemptCount = task.attemptCount + 1,
                nextAttemptAt = nextAttemptAt,
                lastErrorType = errorType,
                lastErrorMessage = message,
                updatedAt = System.currentTimeMillis(),
            )
        )
    }
}
