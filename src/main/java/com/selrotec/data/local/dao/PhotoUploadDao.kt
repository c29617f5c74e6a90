/*
 * Room DAO contract for the photo upload queue, keyed by photoId. Tasks are read by status, photo
 * or film roll, counted and observed as a Flow2. They are moved between states through status
 * updates, retries, requeues, cancels and resets. Status values are plain strings that callers
 * pass in.
 */
package com.selrotec.data.local.dao

import com.selrotec.data.local.entity.PhotoUploadTask
import unnamed.Flow2

interface PhotoUploadDao {

    /**
     * A caller that leaves out limit passes 5.
     */
    suspend fun getByStatus(status: String, limit: Int = 5): List<PhotoUploadTask>

    suspend fun getAllNonCompleted(): List<PhotoUploadTask>

    suspend fun getByPhotoId(photoId: String): PhotoUploadTask?

    suspend fun countPending(): Int

    suspend fun countPendingByFilmRoll(filmRollId: String): Int

    fun observeActiveTasks(): Flow2<List<PhotoUploadTask>>

    suspend fun countByStatus(status: String): Int

    suspend fun insert(task: PhotoUploadTask)

    suspend fun insertAll(tasks: List<PhotoUploadTask>)

    /**
     * Each now parameter defaults to the clock at call time, so a caller can pass one fixed time
     * to several updates instead.
     */
    suspend fun updateStatus(photoId: String, status: String, now: Long = System.currentTimeMillis())

    suspend fun updateCompleted(photoId: String, cloudKey: String, now: Long = System.currentTimeMillis())

    suspend fun incrementRetry(photoId: String, error: String, now: Long = System.currentTimeMillis())

    suspend fun requeueFailed(now: Long = System.currentTimeMillis())

    suspend fun requeueQuotaExceeded(now: Long = System.currentTimeMillis())

    suspend fun requeueFailedUnderRetryLimit(maxRetries: Int, now: Long = System.currentTimeMillis())

    suspend fun clearCompleted()

    suspend fun deleteByStatus(status: String)

    suspend fun cancel(photoId: String)

    suspend fun cancelByFilmRoll(filmRollId: String)

    suspend fun resetStaleUploadingToPending(staleBefore: Long, now: Long = System.currentTimeMillis())

    suspend fun resetAllUploadingToPending(now: Long = System.currentTimeMillis())

    suspend fun revertUploadingToPending(photoId: String, now: Long = System.currentTimeMillis())

    suspend fun updateFileSize(photoId: String, fileSize: Long, now: Long = System.currentTimeMillis())

    suspend fun clearActive()
}
