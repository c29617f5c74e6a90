/*
 * Uploads up to five pending photos per run to presigned storage URLs handed out by the sync API,
 * then records the outcome locally and reports it back to the server. doWork picks eligible tasks,
 * checks each file's size and image type, asks for upload URLs in one request, and sends each file
 * with a PUT plus an optional preview. For each uploaded photo, the upload table, the photo entry
 * inside the film roll's JSON list and the roll's sync flag are updated in that order. The result
 * tells WorkManager to run again while pending rows remain.
 */
package com.selrotec.data.sync

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.ConfirmedPhoto
import com.selrotec.data.remote.sync.FailedPhoto
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.remote.sync.UploadConfirmRequest
import com.selrotec.data.remote.sync.UploadPhotoInfo
import com.selrotec.data.remote.sync.UploadUrlRequest
import com.selrotec.data.remote.sync.UploadUrlResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.DelayHelper
import unnamed.ErrorLogger
import unnamed.CloudPhotoSync
import unnamed.PreparedUpload
import unnamed.RasterThumbnailGenerator
import unnamed.StringConcat
import unnamed.StringFormatter
import unnamed.UriRequestBody
import unnamed.UserAuthManager
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Background worker that uploads pending photos and their cloud previews to object storage,
 * with upload retry and quota handling.
 */
@HiltWorker
class PhotoUploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncApi: SyncApi,
    private val uploadDao: PhotoUploadDao,
    private val filmRollDao: FilmRollDao,
    private val userAuthManager: UserAuthManager,
    private val gson: Gson
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Shared by the photo and preview PUTs of this worker instance; the five-minute write timeout
     * leaves room for large originals.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.MINUTES)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Returns success when there is nothing to do and retry for any failure, so the worker is only
     * rescheduled when work may still succeed.
     */
    override suspend fun doWork(): Result {
        // With no signed-in user the run ends as success, so it does not keep rescheduling itself
        // while logged out.
        val userId = userAuthManager.userInfoFlow.value?.id
            ?: return Result.success()

        // Get pending uploads
        val pendingTasks = mutableListOf<PhotoUploadTask>()
        for (task in uploadDao.getByStatus("pending", -1)) {
            // A task that has already failed five times is no longer picked up by this worker.
            if (task.retryCount >= 5) continue
            // A task whose film roll row is gone is skipped, because the roll decides ownership.
            val filmRoll = filmRollDao.getFilmRollById(task.filmRollId) ?: continue
            // Only account-bound rolls that are unowned or owned by the current user are uploaded;
            // every other roll's tasks stay pending untouched.
            if (filmRoll.ownerScope == "account_bound" &&
                (filmRoll.ownerUserId.isNullOrBlank() || filmRoll.ownerUserId == userId)
            ) {
                pendingTasks.add(task)
            }
            // Every pending row is read (LIMIT -1) but at most 5 are uploaded per run, so skipped
            // rows do not use up the batch.
            if (pendingTasks.size >= 5) break
        }
        if (pendingTasks.isEmpty()) {
            return Result.success()
        }

        return try {
            // Each task is checked before any network call; a failed check bumps its retry count
            // and drops it from this batch.
            val preparedUploads = pendingTasks.mapNotNull { task ->
                val fileSize = if (task.fileSize <= 0L) resolveUploadFileSize(task) else task.fileSize
                // A size of zero or below covers a missing file, an unreadable URI and an unknown
                // descriptor length.
                if (fileSize <= 0L) {
                    uploadDao.incrementRetry(task.photoId, "invalid_file_size")
                    return@mapNotNull null
                }

                // A source the header decoder cannot identify is never sent, even if its size is
                // valid.
                val detectedMimeType = detectImageMimeType(task)
                    ?: run {
                        uploadDao.incrementRetry(task.photoId, "unknown_image_format")
                        return@mapNotNull null
                    }
                // The detected type replaces the stored one and is used both in the URL request
                // and as the PUT Content-Type.
                val preparedTask = task.copy(mimeType = detectedMimeType)
                // A size resolved now is saved, so the next run reads it from the row instead of
                // the source; for example, a stored 0 with a 2,400,000-byte file writes 2,400,000.
                if (task.fileSize != fileSize) {
                    uploadDao.updateFileSize(task.photoId, fileSize)
                }
                PreparedUpload(task = preparedTask, fileSize = fileSize)
            }

            if (preparedUploads.isEmpty()) {
                // Every task failed its checks, so retry; their retry counts already rose, so they
                // drop out after five failures.
                return Result.retry()
            }

            // Request upload URLs
            val request = UploadUrlRequest(
                photos = preparedUploads.map { prepared ->
                    UploadPhotoInfo(prepared.task.photoId, prepared.task.mimeType, prepared.fileSize)
                }
            )
            val response = syncApi.requestUploadUrls(request)

            // No task status has changed yet, so on retry the same tasks are picked up again
            // unchanged.
            if (!response.isSuccessful) {
                Log.e("PhotoUploadWorker", "Request upload URLs failed: ${response.code()}")
                return Result.retry()
            }

            val responseBody = response.body() ?: return Result.retry()
            val confirmedPhotos = mutableListOf<ConfirmedPhoto>()
            val failedPhotos = mutableListOf<FailedPhoto>()

            for (prepared in preparedUploads) {
                val task = prepared.task
                // A task the server returned no result for is left as it is for a later run.
                val result = responseBody.results.find { it.photoId == task.photoId } ?: continue

                // Any other status is ignored, leaving the task in its current state.
                when (result.status) {
                    "ok" -> {
                        val uploadUrl = result.uploadUrl
                        if (uploadUrl.isNullOrBlank()) {
                            uploadDao.incrementRetry(task.photoId, "upload_url_missing")
                            failedPhotos.add(FailedPhoto(task.photoId, prepared.fileSize))
                            continue
                        }
                        // The row is marked uploading before the PUT, so a run killed mid-transfer
                        // leaves it in that state.
                        uploadDao.updateStatus(task.photoId, "uploading")

                        // Try OSS upload with retry
                        var uploaded = uploadFile(task, uploadUrl, prepared.fileSize)
                        // At most three PUTs per photo: one first try and two retries, with a
                        // two-second pause before each retry, adding up to four seconds of
                        // waiting.
                        var ossRetry = 0
                        while (!uploaded && ossRetry < 2) {
                            ossRetry++
                            val delayMs = 2000L
                            Log.w("PhotoUploadWorker",
                                "OSS PUT attempt $ossRetry failed for ${task.photoId.take(8)}, retrying in ${delayMs}ms...")
                            DelayHelper.pause(delayMs)
                            uploaded = uploadFile(task, uploadUrl, prepared.fileSize)
                        }
                        if (uploaded) {
                            // With no key from the server, a key is built from the user and photo
                            // ids, always ending in .jpg whatever the mime type.
                            val cloudKey = result.cloudKey ?: "u/$userId/p/${task.photoId}.jpg"
                            // The preview goes up only after the original succeeds; a preview
                            // failure yields a null key but does not fail the photo.
                            val cloudThumbKey = uploadThumbnail(task, result)

                            uploadDao.updateCompleted(task.photoId, cloudKey)
                            // Update photos_json in FilmRoll with cloudKey
                            updatePhotoInFilmRoll(
                                rollId = task.filmRollId,
                                photoId = task.photoId,
                                status = "uploaded",
                                cloudKey = cloudKey,
                                thumbCloudKey = cloudThumbKey,
                                fileSize = prepared.fileSize
                            )
                            confirmedPhotos.add(ConfirmedPhoto(task.photoId, cloudKey, prepared.fileSize, cloudThumbKey))
                            // The roll is flagged for a later push so the new cloud keys reach the
                            // server's copy of the roll.
                            filmRollDao.updateSyncStatus(task.filmRollId, "PENDING_PUSH")
                        } else {
                            uploadDao.incrementRetry(task.photoId, "upload_failed")
                            failedPhotos.add(FailedPhoto(task.photoId, prepared.fileSize))
                        }
                    }
                    "QUOTA_EXCEEDED" -> {
                        // A quota rejection neither counts as a retry nor goes into the confirm
                        // request.
                        uploadDao.updateStatus(task.photoId, "quota_exceeded")
                        updatePhotoInFilmRoll(task.filmRollId, task.photoId, "quota_exceeded", null, null, null)
                    }
                    "FILE_TOO_LARGE" -> {
                        // An oversized file is marked failed at once, without using up retries.
                        uploadDao.updateStatus(task.photoId, "failed")
                        updatePhotoInFilmRoll(task.filmRollId, task.photoId, "failed", null, null, null)
                    }
                }
            }

            // Batch confirm uploads
            if (confirmedPhotos.isNotEmpty() || failedPhotos.isNotEmpty()) {
                // The confirm call runs after local state is already saved, so its failure is only
                // logged and does not change the result.
                try {
                    syncApi.confirmUploads(UploadConfirmRequest(confirmedPhotos, failedPhotos))
                } catch (e: Exception) {
                    Log.e("PhotoUploadWorker", "Confirm uploads failed", e)
                }
            }

            // While pending rows remain, retry asks WorkManager for another run to take the next
            // batch.
            val remaining = uploadDao.countPending()
            if (remaining > 0) Result.retry() else Result.success()
        } catch (e: Exception) {
            // Any exception, including database errors, ends the run with retry.
            Log.e("PhotoUploadWorker", "Upload worker error", e)
            Result.retry()
        }
    }

    /**
     * Returns the cached preview file of the task's photo, generating it first when it is missing or empty.
     */
    internal suspend fun getOrCreateThumbnail(task: PhotoUploadTask): File {
        val context = applicationContext
        val thumbFile = File(
            RasterThumbnailGenerator.thumbnailDir(context),
            StringConcat.concat(task.photoId, "_thumb.jpg")
        )
        // A cached preview with content is reused without decoding the source again.
        if (thumbFile.exists() && thumbFile.length() > 0L) {
            return thumbFile
        }
        if (task.sourceType != "content_uri" && !task.sourcePath.startsWith("content://")) {
            val path = if (task.sourcePath.startsWith("file://")) {
                Uri.parse(task.sourcePath).path
            } else {
                task.sourcePath
            }
            if (!path.isNullOrBlank()) {
                val photoId = task.photoId
                if (RasterThumbnailGenerator.isRawMimeType(task.mimeType)) {
                    withContext(Dispatchers.IO) {
                        RasterThumbnailGenerator.generateRawThumbnail(context, path, photoId)
                    }
                } else {
                    withContext(Dispatchers.IO) {
                        RasterThumbnailGenerator.generateThumbnail(context, path, photoId)
                    }
                }
            }
            // The file is returned even if generation wrote nothing, so callers must check that it
            // exists and is non-empty.
            return thumbFile
        }
        val uri = Uri.parse(task.sourcePath)
        // For a content URI of a raw image, generation runs on the caller's dispatcher rather than
        // on IO.
        if (RasterThumbnailGenerator.isRawMimeType(task.mimeType)) {
            RasterThumbnailGenerator.generateRawThumbnail(context, uri, task.photoId)
            return thumbFile
        }
        val photoId = task.photoId
        withContext(Dispatchers.IO) {
            RasterThumbnailGenerator.generateThumbnail(context, uri, photoId)
        }
        return thumbFile
    }

    /**
     * Returns 0 on any failure; an asset descriptor of unknown length gives a value below zero,
     * which the caller also rejects.
     */
    private suspend fun resolveUploadFileSize(task: PhotoUploadTask): Long = withContext(Dispatchers.IO) {
        try {
            if (task.sourceType == "content_uri") {
                applicationContext.contentResolver
                    .openAssetFileDescriptor(Uri.parse(task.sourcePath), "r")
                    ?.use { it.length }
                    ?: 0L
            } else {
                // File.length returns 0 for a missing file, so a missing path ends as an invalid
                // size.
                File(task.sourcePath).length()
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Reads the image header of the task's source and returns its mime type, or null when it is not recognized.
     */
    private suspend fun detectImageMimeType(task: PhotoUploadTask): String? = withContext(Dispatchers.IO) {
        try {
            // Bounds-only decoding reads the header without allocating pixels; outMimeType stays
            // null when the format is not recognised.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            if (task.sourceType == "content_uri") {
                applicationContext.contentResolver.openInputStream(Uri.parse(task.sourcePath))?.use {
                    BitmapFactory.decodeStream(it, null, options)
                }
            } else {
                BitmapFactory.decodeFile(task.sourcePath, options)
            }
            options.outMimeType
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Rewrites one photo's cloud fields inside the roll's JSON photo list and saves the whole roll
     * again; a missing roll or unknown photo id leaves the list as it was.
     */
    private suspend fun updatePhotoInFilmRoll(
        rollId: String,
        photoId: String,
        status: String,
        cloudKey: String?,
        thumbCloudKey: String?,
        fileSize: Long?
    ) {
        val entity = filmRollDao.getFilmRollById(rollId) ?: return
        val type = object : TypeToken<List<Photo>>() {}.type
        val photos: List<Photo> = try {
            // A null list is treated as having no photos, and the list is normalized before it is
            // matched by id. An unparseable list is left as stored.
            val parsed: List<Photo>? = gson.fromJson(entity.photosJson, type)
            CloudPhotoSync.normalizePhotos(parsed ?: emptyList())
        } catch (e: Exception) {
            return
        }
        val updatedPhotos = photos.map { photo ->
            if (photo.id == photoId) {
                // The cloud key is always overwritten, so quota and failure updates clear it,
                // while a null preview key keeps the previous one.
                var updated = photo.copy(
                    cloudStatus = status,
                    cloudKey = cloudKey,
                    thumbCloudKey = thumbCloudKey ?: photo.thumbCloudKey
                )
                // Size is set only for a positive value, so status-only updates keep the stored
                // size.
                if (fileSize != null && fileSize > 0L) {
                    updated = updated.copy(fileSize = fileSize)
                }
                updated
            } else {
                photo
            }
        }
        val json = gson.toJson(updatedPhotos)
        // Read and write are separate steps, so another write to the same roll between them is
        // overwritten.
        filmRollDao.updateFilmRoll(entity.copy(photosJson = json))
    }

    /**
     * Uploads the preview of the photo and returns its cloud key, or null when nothing was uploaded.
     */
    private suspend fun uploadThumbnail(task: PhotoUploadTask, result: UploadUrlResult): String? {
        // Without both a preview URL and a preview key, null is returned before any preview is
        // generated.
        val thumbUploadUrl = result.thumbUploadUrl?.takeIf { !it.isBlank() } ?: return null
        var thumbCloudKey: String? = result.thumbCloudKey?.takeIf { !it.isBlank() } ?: return null
        val thumbFile = getOrCreateThumbnail(task)
        if (thumbFile.exists() && thumbFile.length() > 0L) {
            try {
                val request = Request.Builder()
                    .url(thumbUploadUrl)
                    .put(thumbFile.asRequestBody("image/jpeg".toMediaType()))
                    .addHeader("Content-Type", "image/jpeg")
                    .build()
                // A non-success response clears the key, so only a preview that really arrived is
                // recorded.
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        Log.i("PhotoUploadWorker",
                            "Cloud preview upload OK: ${task.photoId.take(8)} mime=${task.mimeType} bytes=${thumbFile.length()}")
                    } else {
                        Log.w("PhotoUploadWorker",
                            "Cloud preview upload failed: ${task.photoId.take(8)} code=${response.code}")
                        thumbCloudKey = null
                    }
                }
                return thumbCloudKey
            } catch (e: Exception) {
                // An exception is only logged, and the method falls through to return null.
                StringFormatter.log(
                    "Cloud preview upload error: ",
                    task.photoId.take(8),
                    " ",
                    e.message,
                    "PhotoUploadWorker"
                )
            }
        }
        return null
    }

    /**
     * Returns false instead of throwing, so the caller's retry loop can try again.
     */
    private fun uploadFile(task: PhotoUploadTask, presignedUrl: String, expectedSize: Long): Boolean {
        return try {
            val mediaType = task.mimeType.toMediaType()
            val requestBody = when (task.sourceType) {
                "content_uri" -> {
                    val uri = Uri.parse(task.sourcePath)
                    // A content URI body is built with a known length, so an unknown size is
                    // refused before any request.
                    if (expectedSize <= 0L) {
                        return false
                    }
                    UriRequestBody(mediaType, expectedSize, this, uri)
                }
                else -> {
                    val file = File(task.sourcePath)
                    // A missing path or a directory fails at once, without any network call.
                    if (!file.isFile || !file.exists()) {
                        return false
                    }
                    file.asRequestBody(mediaType)
                }
            }
            val request = okhttp3.Request.Builder()
                .url(presignedUrl)
                .put(requestBody)
                .addHeader("Content-Type", task.mimeType)
                .build()

            // The call blocks until the whole body is sent and the response headers arrive.
            val response = httpClient.newCall(request).execute()
            val success = response.isSuccessful
            // Closing the response frees the connection; the status code stays readable afterwards
            // for the log line.
            response.close()

            if (!success) {
                Log.e("PhotoUploadWorker", "OSS upload failed: ${response.code}")
            }
            success
        } catch (e: Exception) {
            ErrorLogger.logError(
                "Upload file error: ",
                task.photoId,
                "PhotoUploadWorker",
                e
            )
            // A thrown error, such as a timeout or unreadable source, counts as a failed attempt
            // like a non-success status.
            false
        }
    }

}
