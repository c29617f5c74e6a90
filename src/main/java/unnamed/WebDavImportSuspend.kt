/*
 * Imports picked WebDAV files into a film roll. The suspend extension first adds an "importing"
 * placeholder photo for each file and gets back how many were added and how many were duplicates.
 * It then starts one downloadWebDavItem task in the given scope for each placeholder still
 * importing, and a shared three-permit semaphore limits how many run at once. Both functions share
 * the downloadState flow, two synchronized timing lists, atomic counters and a lock. The lock
 * makes each counter increment and its state update one step. Once the wait ends, the outer
 * function marks COMPLETED, logs a timing summary and syncs the roll.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import com.selrotec.data.model.LocationInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import com.selrotec.data.model.Photo as PhotoModel

/**
 * Returns after every task ends or thirty minutes pass. The phase moves DEDUPLICATING,
 * DOWNLOADING, COMPLETED, and it returns early when nothing was added or the roll cannot be found.
 */
internal suspend fun FilmRollViewModel.webDavImportSuspend(
    scope: CoroutineScope,
    context: Context,
    rollId: String,
    files: List<WebDavImportItem>
) {
    val importTag = "WebDAVImport"
    // One timestamp for the whole batch, written again as addedAt when each download finishes, so
    // placeholder and final photo carry the same time.
    val importTimestamp = java.util.Date()
    val filesDir = context.filesDir
    // Each placeholder reuses the item's photoId. Later steps find the stored photo only by that
    // id, through the pending filter and updatePhoto.
    val placeholderPhotos = files.map { file ->
        PhotoModel(
            id = file.photoId,
            fileName = file.displayName,
            addedAt = importTimestamp,
            assetIdentifier = file.assetIdentifier,
            importSource = "webdav",
            fileSize = file.fileSize,
            status = "importing"
        )
    }
    if (placeholderPhotos.isNotEmpty()) {
        val fp = placeholderPhotos.first()
        Log.d("FileNameTrace", "import WebDAV placeholders count=${placeholderPhotos.size} first photoId=${fp.id.take(8)} fileName=${fp.fileName}")
    }

    // total starts as the picked count and is replaced twice: by added, then by the number of
    // pending photos.
    downloadState.update { ImportState(isActive = true, phase = ImportPhase.DEDUPLICATING, total = files.size, source = "webdav") }
    val (added, duplicated) = addPlaceholderPhotos(rollId, placeholderPhotos)
    Log.d(importTag, "Placeholders: added=$added duplicated=$duplicated")
    ErrorReporter.log(LogLevel.WEBDAV, "WebDAV Import placeholders", "rollId=$rollId added=$added duplicated=$duplicated")

    // With an empty pick list or all duplicates, the state still ends COMPLETED and background
    // sync still starts, but nothing is downloaded.
    if (added == 0) {
        downloadState.update { it.copy(isActive = false, phase = ImportPhase.COMPLETED, duplicated = duplicated) }
        startBackgroundSync()
        return
    }

    downloadState.update {
        it.copy(
            phase = ImportPhase.DOWNLOADING,
            total = added,
            downloaded = 0,
            completed = 0,
            errors = 0,
            duplicated = duplicated
        )
    }
    Log.d(importTag, "📊 [WebDAV Import] 开始下载阶段: total=$added, duplicated=$duplicated")

    val rollEntity = repository.getAllFilmRolls().first().find { it.id == rollId }
    Log.d(importTag, "📊 [WebDAV Import] rollEntity=${if (rollEntity != null) "ok" else "null"}, rollId=$rollId")
    if (rollEntity == null) {
        Log.w(importTag, "⚠️ [WebDAV Import] 未找到胶卷，提前退出，下载任务未启动")
        // Only isActive is cleared here, so the phase stays DOWNLOADING.
        downloadState.update { it.copy(isActive = false) }
        return
    }

    // If the camera list cannot be fetched, an empty list is used and the make and model come only
    // from the roll's own fields.
    val cameraModels = repository.fetchCameraModels(false).getOrDefault(emptyList())
    val rollModelName = FilmRollViewModel.constructCameraModelFromRoll(rollEntity, cameraModels)
    val cameraMakeModel = ExifWriter.resolveMakeAndModel(
        rollModelName,
        rollEntity.cameraModel,
        extractCameraModel(rollModelName)
    )
    // The stored value is read as epoch milliseconds by Date(Long). A null value means no EXIF
    // date is written.
    val shootingDate = rollEntity.shootingDateAt?.let { java.util.Date(it.toLong()) }
    val locationInfo = rollEntity.location?.toLocationInfo()

    // Any exception here treats the server as non-Synology, so no thumbnails are fetched.
    val isSynology = try {
        synologyThumbService.isSynology()
    } catch (e: Exception) {
        false
    }
    Log.d(importTag, "isSynology=$isSynology")
    ErrorReporter.log(LogLevel.WEBDAV, "WebDAV Import isSynology=$isSynology", null)

    // At most three downloads run at the same time
    val semaphore = Semaphore(3)
    // Concurrent tasks append to these lists, so both are synchronized wrappers.
    val downloadTimes = java.util.Collections.synchronizedList(mutableListOf<Long>())
    val thumbTimes = java.util.Collections.synchronizedList(mutableListOf<Long>())
    var downloadErrors = AtomicInteger(0)
    val thumbErrors = AtomicInteger(0)
    val completed = AtomicInteger(0)
    // Held while a counter is incremented and state is updated, so the counts in the state never
    // go backwards.
    val lock = Any()

    // Only files whose placeholder the roll took are downloaded. A duplicate was left out, and a
    // photo of the same id that the roll held already is no longer importing.
    val storedPhotos = FilmRollViewModel.displayPhotosOf(rollEntity)
    // Example: five files are picked and two ids were already in the roll as "ready". Only three
    // match an "importing" photo, so actualTotal is 3.
    val pendingPhotos = files.filter { file ->
        storedPhotos.any { photo -> photo.id == file.photoId && photo.status == "importing" }
    }
    val actualTotal = pendingPhotos.size
    Log.d(importTag, "📊 [WebDAV Import] 待下载任务数=$actualTotal, addedCount=$added")
    downloadState.update { it.copy(total = actualTotal) }

    // Tasks run in the passed scope, not in this coroutine, so they outlive a timeout below and
    // may still update state after COMPLETED is set.
    val tasks = pendingPhotos.map { file ->
        scope.async {
            downloadWebDavItem(
                semaphore,
                file,
                filesDir,
                importTag,
                files,
                isSynology,
                downloadTimes,
                context,
                shootingDate,
                locationInfo,
                cameraMakeModel,
                importTimestamp,
                rollId,
                lock,
                downloadErrors,
                completed,
                thumbTimes,
                thumbErrors
            )
        }
    }
    Log.d(importTag, "📊 [WebDAV Import] 所有任务已启动，等待完成: tasks=${tasks.size}, total=${downloadState.value.total}")

    try {
        // 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes. A null result means the wait
        // timed out. It does not mean the tasks were stopped.
        val results = kotlinx.coroutines.withTimeoutOrNull(30 * 60 * 1000L) {
            tasks.awaitAll()
        }
        if (results == null) {
            Log.w(importTag, "📊 [WebDAV Import] awaitAll 超时")
            Log.w(importTag, "⚠️ WebDAV Import timeout: Some tasks may not have completed")
            val finishedCount = tasks.count { it.isCompleted }
            val taskCount = tasks.size
            if (finishedCount < taskCount) {
                Log.w(importTag, "⚠️ Only $finishedCount/$taskCount tasks completed")
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the general Exception catch below does not swallow it.
        throw e
    } catch (e: Exception) {
        Log.e(importTag, "❌ Error waiting for WebDAV import tasks", e)
    }

    Log.d(importTag, "📊 [WebDAV Import] awaitAll 已返回，设置 COMPLETED")
    downloadState.update { it.copy(phase = ImportPhase.COMPLETED) }
    // The counts are read from the shared state, which the tasks updated under the lock.
    val successCount = downloadState.value.completed
    val errorCount = downloadState.value.errors
    // Example: downloads of 1200 ms and 1800 ms give avg 1500 and max 1800. With no successes,
    // both are 0.
    val avgDl = if (downloadTimes.isNotEmpty()) downloadTimes.average().toLong() else 0L
    val maxDl = downloadTimes.maxOrNull() ?: 0L
    val avgThumb = if (thumbTimes.isNotEmpty()) thumbTimes.average().toLong() else 0L
    val maxThumb = thumbTimes.maxOrNull() ?: 0L
    val summary = "download ok=${downloadTimes.size} fail=${downloadErrors.get()} avg=${avgDl}ms max=${maxDl}ms | thumb ok=${thumbTimes.size} fail=${thumbErrors.get()} avg=${avgThumb}ms max=${maxThumb}ms"
    Log.d(importTag, "✅ WebDAV Import complete. success=$successCount error=$errorCount\n$summary")
    ErrorReporter.log(LogLevel.WEBDAV, "WebDAV Import 完成", "rollId=$rollId success=$successCount error=$errorCount\n$summary")
    // The roll is synced before background sync starts, now that photos are ready or failed.
    rollSyncer.syncRoll(rollId)
    startBackgroundSync()

}

/**
 * Downloads one picked file into filesDir, writes the roll's shooting data into it and points its
 * placeholder photo at the local copy. A Synology NAS also hands over its thumbnail.
 */
private suspend fun FilmRollViewModel.downloadWebDavItem(
    semaphore: Semaphore,
    file: WebDavImportItem,
    filesDir: File,
    importTag: String,
    files: List<WebDavImportItem>,
    isSynology: Boolean,
    downloadTimes: MutableList<Long>,
    context: Context,
    shootingDate: java.util.Date?,
    locationInfo: LocationInfo?,
    cameraMakeModel: Pair<String?, String?>?,
    importTimestamp: java.util.Date,
    rollId: String,
    lock: Any,
    downloadErrors: AtomicInteger,
    completed: AtomicInteger,
    thumbTimes: MutableList<Long>,
    thumbErrors: AtomicInteger,
) = semaphore.withPermit {
    // "scan.TIFF" gives "tiff", and a name without a dot gives "jpg". The photoId in the file name
    // keeps each target distinct.
    val extension = file.displayName.substringAfterLast('.', "jpg").lowercase(Locale.ROOT)
    val target = File(filesDir, "webdav_${file.photoId}.$extension")
    val startedAt = System.currentTimeMillis()
    try {
        if (isSynology) {
            // A missing thumbnail only costs the preview; the original still downloads.
            val thumbStartedAt = System.currentTimeMillis()
            // A null or failed thumbnail fetch only counts as a thumb error. The time is recorded
            // only on success, before the bytes are written.
            runCatching { thumbnailDownloadCoroutine(this, file, 1) }.getOrNull()
                ?.let {
                    thumbTimes.add(System.currentTimeMillis() - thumbStartedAt)
                    File(filesDir, "webdav_${file.photoId}_thumb.jpg").writeBytes(it)
                }
                ?: thumbErrors.incrementAndGet()
        }
        // Progress is reported only when the size is known. For example, 512 of 2048 bytes reports
        // 0.25.
        webDavService.downloadFile(file.remotePath, target) { downloaded, total, _, _ ->
            if (total > 0) updateProgress(file.photoId, downloaded.toFloat() / total)
        }
        // startedAt comes before the thumbnail fetch, so on Synology this time includes it.
        downloadTimes.add(System.currentTimeMillis() - startedAt)
        // EXIF is written only to formats that ExifWriter accepts. A write failure is logged and
        // the photo still becomes ready.
        if (ExifWriter.isExifWritableFile(target.path)) {
            // EXIF date-time text uses colons in the date part, for example "2021:03:04 15:06:07".
            val exifDate = shootingDate?.let { SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(it) }
            runCatching { ExifWriter.writeExifToFile(target.path, exifDate, locationInfo, null, false, cameraMakeModel?.first, cameraMakeModel?.second) }
                .onFailure { Log.w(importTag, "EXIF not written for ${file.displayName}: ${it.message}") }
        }
        val url = Uri.fromFile(target).toString()
        // fileSize is replaced by the real size on disk.
        updatePhoto(rollId, file.photoId) { it.copy(url = url, status = "ready", fileSize = target.length(), addedAt = importTimestamp) }
        synchronized(lock) {
            val done = completed.incrementAndGet()
            downloadState.update { it.copy(downloaded = it.downloaded + 1, completed = done) }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(importTag, "download failed ${file.displayName}: ${e.message}")
        // The partial file is removed and the placeholder is marked failed, so it is no longer
        // "importing".
        target.delete()
        updatePhoto(rollId, file.photoId) { it.copy(status = "failed") }
        synchronized(lock) {
            val failed = downloadErrors.incrementAndGet()
            downloadState.update { it.copy(errors = failed) }
        }
    }
}
