/*
 * Backfills a server-side thumbnail proxy for one already-uploaded photo per run. doWork picks a
 * runnable task, and processTask resumes from the saved checkpoint: it confirms a pending upload,
 * or reuses a generated proxy file, or downloads the original into a per-photo cache folder and
 * transcodes it to WebP (JPEG on encode failure). It then requests an upload URL, PUTs the proxy,
 * confirms it and writes the thumb key into the film roll's photo JSON. resolveTask is re-checked
 * before each network step, and it drops or finishes tasks whose photo no longer qualifies.
 * Failures become a permanent mark or a retry time with exponential backoff.
 */
package com.selrotec.data.sync.cloudproxy

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.DownloadUrlRequest
import com.selrotec.data.remote.sync.SyncApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.AlreadyConfirmed
import unnamed.CloudProxyCandidatePhoto
import unnamed.CloudProxyServerSignal
import unnamed.SelrotecUtils3
import unnamed.ImageTranscoder
import unnamed.ImageUploadRules
import unnamed.Logger2
import unnamed.PendingUpload
import unnamed.PermanentFailureException
import unnamed.ProxyEncodeException
import unnamed.ProxyFormat
import unnamed.ThumbUploadClient
import unnamed.UserAuthManager

/** 旧图代理图补齐 Worker：下载原图、生成代理图并上传为缩略图，失败时按类型标记永久失败或延时重试。 */
@HiltWorker
class CloudProxyBackfillWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val syncApi: SyncApi,
    private val taskDao: CloudProxyBackfillTaskDao,
    private val filmRollDao: FilmRollDao,
    private val userAuthManager: UserAuthManager,
    private val uploader: ThumbUploadClient,
    private val gson: Gson
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Reflective list type shared by both places that parse a roll's photosJson.
     */
    private val photoListType = object : TypeToken<List<Photo>>() {}.type

    /**
     * Client used only for fetching originals; the 5-minute read timeout allows large files. Proxy
     * uploads go through the uploader's own client instead.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.MINUTES)
        .build()

    private val proxyGenerator = ImageTranscoder()

    override suspend fun doWork(): Result {
        // With no signed-in user the run ends as success, so WorkManager does not retry;
        // findPhotoRecord would reject every task anyway.
        if (userAuthManager.currentUser.value?.id == null) return Result.success()
        val now = System.currentTimeMillis()
        // Passes a cutoff 30 minutes before now together with now, so tasks left running by a
        // killed run can become runnable again before the lookup below.
        taskDao.recoverStaleRunning(now - 30 * 60 * 1000L, now)
        val task = taskDao.getRunnable(now, 1).firstOrNull()
        if (task == null) {
            val tasks = taskDao.getAllForDebug()
            val byState = tasks.groupingBy { it.status }.eachCount()
            val nextRetryAt = taskDao.getNextRetryAt()
            // Asks WorkManager to retry only when some task has a stored next retry time. When
            // none does, the run ends as success.
            return if ((nextRetryAt ?: Long.MAX_VALUE) < Long.MAX_VALUE) Result.retry() else Result.success()
        }
        return try {
            processTask(task)
            // Re-checks after finishing, because each run handles only one task; remaining work is
            // scheduled as a new run.
            if (taskDao.getRunnable(System.currentTimeMillis(), 1).isNotEmpty()) {
                SelrotecUtils3.scheduleCloudProxyBackfill(applicationContext, 4)
            }
            Result.success()
        } catch (e: PermanentFailureException) {
            // Permanent failures end as success so WorkManager stops retrying, and cached files
            // are removed because the task will not resume.
            taskDao.markPermanentFailure(task.photoId, task.sourceCloudKey, "PERMANENT_HTTP", e.message)
            cleanupTask(task)
            Log.w("CloudProxyBackfill", "permanent photoId=${task.photoId.take(8)} reason=${e.message}")
            Result.success()
        } catch (e: IllegalArgumentException) {
            taskDao.markPermanentFailure(task.photoId, task.sourceCloudKey, "UNSUPPORTED_OR_INVALID_IMAGE", e.message)
            cleanupTask(task)
            Log.w("CloudProxyBackfill", "unsupported photoId=${task.photoId.take(8)} reason=${e.message}")
            Result.success()
        } catch (e: Exception) {
            val attempt = task.attemptCount
            // 指数退避：30 秒起，最长 6 小时。
            val delayMs = minOf(6 * 60 * 60 * 1000L, (1L shl attempt.coerceIn(0, 10)) * 30 * 1000L)
            val nextRetryAt = System.currentTimeMillis() + delayMs
            taskDao.markRetryableFailure(task.photoId, task.sourceCloudKey, nextRetryAt, "TRANSIENT", e.message)
            Log.w("CloudProxyBackfill", "retry photoId=${task.photoId.take(8)} delayMs=$delayMs reason=${e.message}")
            Result.retry()
        }
    }

    private suspend fun processTask(task: CloudProxyBackfillTask) {
        // Only the roll id is kept; a null result means resolveTask already deleted the task or
        // marked it done.
        var (filmRollId, _) = resolveTask(task) ?: return
        // Re-read because resolveTask may have changed the row, and checkpoint fields such as file
        // paths are needed below.
        var current = taskDao.get(task.photoId) ?: return
        when {
            // A stored pending key means the PUT already succeeded in an earlier run (see the
            // checkpoint before confirming), so only confirmation and the local write remain.
            !current.pendingThumbCloudKey.isNullOrBlank() -> {
                if (resolveTask(current) == null) return
                taskDao.saveCheckpoint(current.photoId, current.sourceCloudKey, "CONFIRMING_PROXY")
                uploader.confirmThumbUpload(current.photoId, current.pendingThumbCloudKey!!)
                updatePhotoThumb(filmRollId, current.photoId, current.sourceCloudKey, current.pendingThumbCloudKey!!)
                markDone(current, current.pendingThumbCloudKey!!)
                return
            }
        }

        // A proxy counts as reusable only if it exists and is non-empty; otherwise it is rebuilt
        // from the original.
        var proxy = current.generatedProxyPath?.let(::File)?.takeIf { it.isFile && it.length() > 0L }

        if (proxy == null) {
            var original = current.downloadedOriginalPath?.let(::File)?.takeIf { it.isFile && it.length() > 0L }

            if (original == null) {
                taskDao.saveCheckpoint(current.photoId, current.sourceCloudKey, "DOWNLOADING_ORIGINAL")
                // A null download result turns into a NullPointerException here, which doWork
                // handles as a transient failure with backoff.
                val downloaded = downloadOriginal(current)!!
                original = downloaded.first
                taskDao.saveCheckpoint(
                    current.photoId,
                    current.sourceCloudKey,
                    "GENERATING_PROXY",
                    downloadedContentType = downloaded.second,
                    downloadedOriginalPath = original.absolutePath
                )
                // Reloaded so the saved downloadedOriginalPath and content type are on the row
                // that later checkpoints and cleanup use.
                current = taskDao.get(current.photoId) ?: return
            }
            ensureCacheSpace(current.expectedFileSize ?: original.length())

            // Both proxy candidates live in the photo's own cache folder, so cleanupTask removes
            // them along with the original.
            val proxyFile = File(getProxyDir(current), "proxy.webp")
            proxy = try {
                proxyGenerator.transcodeImage(original, proxyFile, current.sourceContentType, current.fingerprintMimeType, current.sourceFileName, ProxyFormat.WEBP)
                proxyFile
            } catch (e: ProxyEncodeException) {
                val fallback = File(getProxyDir(current), "proxy.jpg")
                proxyGenerator.transcodeImage(original, fallback, current.sourceContentType, current.fingerprintMimeType, current.sourceFileName, ProxyFormat.JPEG)
                fallback
            }
            // Recording the proxy path lets a later run skip downloading and transcoding.
            taskDao.saveCheckpoint(current.photoId, current.sourceCloudKey, "UPLOADING_PROXY", generatedProxyPath = proxy.absolutePath)
        }

        // The format is inferred from the file extension, so a reused JPEG fallback is announced
        // as JPEG.
        val targetFormat = if (proxy.extension.equals("webp", ignoreCase = true)) ProxyFormat.WEBP else ProxyFormat.JPEG
        when (val response = uploader.requestThumbUploadUrl(current.photoId, current.sourceCloudKey, targetFormat)) {
            is AlreadyConfirmed -> {
                updatePhotoThumb(filmRollId, current.photoId, current.sourceCloudKey, response.thumbCloudKey)
                markDone(current, response.thumbCloudKey)
                return
            }
            is PendingUpload -> {
                if (resolveTask(current) == null) return
                // The server must accept the format actually generated; a mismatch is not retried.
                if (response.format != targetFormat) {
                    throw PermanentFailureException("代理图格式协商不一致")
                }
                if (!proxy.isFile || proxy.length() <= 0L) {
                    throw PermanentFailureException("代理图不存在或为空")
                }
                // The same server-given content type is used for the request body and the explicit
                // header.
                val contentType = response.contentType.let { it.toMediaType() }
                uploader.httpClient.newCall(
                    Request.Builder()
                        .url(response.uploadUrl)
                        .put(proxy.asRequestBody(contentType))
                        .header("Content-Type", response.contentType)
                        .build()
                ).execute().use { upload ->
                    if (!upload.isSuccessful) {
                        ThumbUploadClient.throwForStatus(upload.code, "上传代理图")
                    }
                }
                // Saved before confirming, so a crash after the PUT resumes in the pending-key
                // branch rather than uploading again.
                taskDao.saveCheckpoint(
                    current.photoId,
                    current.sourceCloudKey,
                    "CONFIRMING_PROXY",
                    pendingThumbCloudKey = response.thumbCloudKey
                )
                // Checked again because the photo may have changed or gained a thumb during the
                // upload.
                if (resolveTask(current) == null) return
                uploader.confirmThumbUpload(current.photoId, response.thumbCloudKey)
                updatePhotoThumb(filmRollId, current.photoId, current.sourceCloudKey, response.thumbCloudKey)
                markDone(current, response.thumbCloudKey)
            }
        }
    }

    /**
     * Reloads the row so cleanup deletes paths saved by checkpoints after the passed copy was
     * read; it falls back to that copy if the row is gone.
     */
    private suspend fun markDone(task: CloudProxyBackfillTask, thumbCloudKey: String) {
        taskDao.saveCheckpoint(task.photoId, task.sourceCloudKey, "DONE", pendingThumbCloudKey = thumbCloudKey)
        val current = taskDao.get(task.photoId)
        cleanupTask(current ?: task)
    }

    private suspend fun updatePhotoThumb(filmRollId: String, photoId: String, cloudKey: String, thumbCloudKey: String) {
        // Writes only when the roll still exists and its JSON parses; unreadable JSON yields an
        // empty list and nothing is changed.
        val roll = filmRollDao.getFilmRollById(filmRollId) ?: return
        val photos = try {
            gson.fromJson<List<Photo>>(roll.photosJson, photoListType).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
        val match = photos.find { it.id == photoId } ?: return
        // Skips the write if the photo now points to another source object, or already holds a
        // different thumb key; an equal key is rewritten unchanged.
        if (match.cloudKey != cloudKey) return
        if (!match.thumbCloudKey.isNullOrBlank() && match.thumbCloudKey != thumbCloudKey) return
        filmRollDao.updateFilmRoll(
            roll.copy(
                photosJson = gson.toJson(photos.map {
                    if (it.id == photoId) it.copy(thumbCloudKey = thumbCloudKey) else it
                })
            )
        )
    }

    /**
     * Returns the committed original and the response's Content-Type, or null when the server
     * gives no usable URL. HTTP errors go through throwHttpError.
     */
    internal suspend fun downloadOriginal(task: CloudProxyBackfillTask): Pair<File, String?>? {
        ensureCacheSpace(task.expectedFileSize ?: 0L)
        val response = syncApi.requestDownloadUrls(
            DownloadUrlRequest(
                cloudKeys = listOf(task.sourceCloudKey),
                photoId = task.photoId,
                variant = "original"
            )
        )
        if (!response.isSuccessful) throwHttpError(response.code(), "申请原图下载地址")
        // 仅当恰好有一个地址匹配源 cloudKey 时才采用。
        val item = response.body()?.downloadUrls?.singleOrNull { it.cloudKey == task.sourceCloudKey }
            ?: run {
                Logger2.logError("原图下载地址响应缺失")
                return null
            }
        // A URL bound to another photo id is treated as permanent.
        if (item.photoId != task.photoId) throw PermanentFailureException("原图下载地址绑定不匹配")
        val url = item.url?.takeIf { it.isNotBlank() } ?: run {
            Logger2.logError("原图下载地址为空")
            return null
        }
        httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { download ->
            if (!download.isSuccessful) throwHttpError(download.code, "下载原图")
            val body = download.body ?: throw IOException("原图响应为空")
            val dir = getProxyDir(task)
            // Data is streamed into a temporary file and renamed to original.bin only when
            // complete and non-empty, so a reused original is never a partial download.
            val tmp = File(dir, "original.tmp")
            val target = File(dir, "original.bin")
            try {
                body.byteStream().use { input ->
                    tmp.outputStream().use { output ->
                        input.copyTo(output, 256 * 1024)
                    }
                }
                if (tmp.length() <= 0L) throw IOException("原图为空")
                if (!tmp.renameTo(target)) {
                    throw IOException("原图原子提交失败")
                }
                return target to download.header("Content-Type")
            } finally {
                // After a successful rename the temporary file is already gone, so this only
                // removes leftovers from failed copies.
                tmp.delete()
            }
        }
    }

    private fun ensureCacheSpace(expectedOverheadBytes: Long) {
        // Requires the expected size plus a fixed 100 MiB margin; e.g. a 20 MiB original needs 120
        // MiB usable. A shortfall is only logged.
        val required = expectedOverheadBytes.coerceAtLeast(0L) + 100L * 1024L * 1024L
        if (applicationContext.cacheDir.usableSpace < required) {
            Logger2.logError("本地缓存空间不足")
        }
    }

    private fun getProxyDir(task: CloudProxyBackfillTask): File {
        val dir = File(applicationContext.cacheDir, "cloud_proxy_backfill/${task.photoId}")
        // Created on every call so callers can write into the folder directly.
        dir.mkdirs()
        return dir
    }

    /** 清理任务关联的本地文件：已下载原图、已生成代理图及任务缓存目录。 */
    private fun cleanupTask(task: CloudProxyBackfillTask) {
        // Recorded paths are removed first, then the whole per-photo folder.
        task.downloadedOriginalPath?.let { File(it).delete() }
        task.generatedProxyPath?.let { File(it).delete() }
        File(applicationContext.cacheDir, "cloud_proxy_backfill/${task.photoId}").deleteRecursively()
    }

    internal suspend fun resolveTask(task: CloudProxyBackfillTask): Pair<String, Photo>? {
        val match = findPhotoRecord(task)
        // A photo that is gone, deleted or no longer in an owned sync-enabled roll drops the task
        // and its files.
        if (match == null) {
            taskDao.delete(task.photoId)
            cleanupTask(task)
            return null
        }
        val (_, photo) = match
        // The photo's source object changed since the task was queued, so this task is obsolete.
        if (photo.cloudKey != task.sourceCloudKey) {
            taskDao.delete(task.photoId)
            cleanupTask(task)
            return null
        }
        // A photo that already has a thumb needs no work; the task is finished as done, not
        // deleted.
        if (!photo.thumbCloudKey.isNullOrBlank()) {
            markDone(task, photo.thumbCloudKey!!)
            return null
        }
        val signal = CloudProxyServerSignal(
            photoId = task.photoId,
            cloudKey = task.sourceCloudKey,
            reason = task.serverSignalReason,
            needsThumbBackfill = task.serverFallbackCandidate
        )
        val candidate = CloudProxyCandidatePhoto(
            photoId = photo.id,
            cloudKey = photo.cloudKey,
            thumbCloudKey = photo.thumbCloudKey,
            fileSize = photo.fileSize,
            fingerprintSize = photo.fingerprintSize
        )
        // Requires at least one upload rule to flag the photo, built from the photo's current
        // sizes and the server signal stored on the task.
        val shouldProcess = photo.thumbCloudKey.isNullOrBlank() && (
            ImageUploadRules.isOversizedMedia(candidate) ||
                ImageUploadRules.needsThumbnailUpload(candidate) ||
                ImageUploadRules.isSameUploadFailure(candidate, signal)
            )
        if (!shouldProcess) {
            taskDao.delete(task.photoId)
            cleanupTask(task)
            return null
        }
        return match
    }

    private suspend fun findPhotoRecord(task: CloudProxyBackfillTask): Pair<String, Photo>? {
        val userId = userAuthManager.currentUser.value?.id ?: return null
        val roll = filmRollDao.getFilmRollById(task.filmRollId) ?: return null
        // Rolls must be sync-enabled and account-bound; a blank or missing owner id is accepted,
        // but any other owner must equal the current user.
        if (!roll.cloudSyncEnabled || roll.ownerScope != "account_bound" ||
            roll.ownerUserId?.takeIf { it.isNotBlank() }?.let { it != userId } == true
        ) return null
        val photos = try {
            gson.fromJson<List<Photo>>(roll.photosJson, photoListType).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
        // Soft-deleted photos (deletedAt set) count as missing.
        val photo = photos.find { it.id == task.photoId && it.deletedAt == null } ?: return null
        return roll.id to photo
    }

    companion object {
        private fun throwHttpError(code: Int, action: String): Nothing {
            val message = "$action HTTP $code"
            // Timeout (408), rate limit (429) and 5xx become IOException, which doWork retries
            // with backoff; every other status is permanent.
            if (code == 408 || code == 429 || code >= 500) throw IOException(message)
            throw PermanentFailureException(message)
        }
    }
}
