/*
 * Saves a photo into the system album and resolves OSS originals, as extension functions on
 * FilmRollViewModel. saveAlbumPhoto tries sources in a fixed order: the displayed local file or
 * http(s) URL when saving the original, the rendered preview file when saving the preview, and the
 * asset identifier otherwise. Each successful source ends in finishAlbumSave, which writes EXIF
 * from the film roll and calls onResult on the main thread. loadOssOriginal shares
 * originalFailureCounts under originalDownloadMutex across calls and publishes results into the
 * originalUris map. SaveAlbumPhotoCoroutine wraps the save call as a suspend block taking a
 * CoroutineScope.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Save a photo to the system album
 *
 * @param photo The photo object
 * @param preferPreview If true, save the preview version; otherwise save the original
 * @param displayedUrl The image source currently shown for the photo, if any
 * @param context Application context
 * @param filmRollId Id of the film roll the photo belongs to
 * @param onResult Called on the main thread when saving finished or failed
 */
suspend fun FilmRollViewModel.saveAlbumPhoto(
    photo: Photo,
    preferPreview: Boolean,
    displayedUrl: String?,
    context: Context,
    filmRollId: String,
    onResult: (Boolean, Throwable?) -> Unit
) {
    // Takes only the first emission of the roll list; if no roll has this id the result is null
    // and finishAlbumSave skips EXIF writing.
    val filmRoll = filmRepository.getAllFilmRolls().first().firstOrNull { it.id == filmRollId }

    // With a null identifier neither the "baidu:" nor the "webdav:" prefix check matches, so the
    // save goes to saveAssetToAlbum.
    val assetIdentifier = photo.assetIdentifier ?: ""
    val summary = listOf(
        "photoId" to photo.id,
        "assetId" to assetIdentifier,
        "hasCloudKey" to !photo.cloudKey.isNullOrBlank(),
        "preferPreview" to preferPreview,
        "url" to photo.url,
        "displayed" to displayedUrl
    ).joinToString(" ") { (k, v) -> "$k=$v" }
    AppLogger.log(LogLevel.INFO, "[save-album] saveStart", summary)
    try {
        // A preview gets a name from savePhotoFileName, while an original keeps the photo's stored
        // file name.
        val fileName = if (preferPreview) {
            savePhotoFileName(photo)
        } else {
            photo.fileName
        }

        // Saving the original: try the image source that is currently displayed first
        if (!preferPreview) {
            // A null or whitespace-only displayed source counts as empty and skips straight to the
            // asset save.
            val displayed = displayedUrl?.trim() ?: ""
            val uri: Uri? = if (displayed.isEmpty()) {
                null
            } else {
                // A local file for the displayed source wins over the URL; only an http or https
                // URL is downloaded, and any other scheme yields null.
                val localFile = localFileFor(displayed)
                if (localFile != null) {
                    saveFileToAlbum(context, photo, localFile, fileName)
                } else if (displayed.startsWith("http://") || displayed.startsWith("https://")) {
                    saveUrlToAlbum(context, photo.rotation, displayed, photo.id, fileName)
                } else {
                    null
                }
            }
            // A null uri means no displayed source could be saved, so control falls past the
            // preview block, which is skipped for originals, to the asset save.
            if (uri != null) {
                finishAlbumSave(filmRoll, photo, context, onResult, uri, false)
                return
            }
        }

        // Saving the preview: use the rendered preview file when one is available
        if (preferPreview) {
            val previewFile = resolvePreviewFile(photo, filmRollId)
            if (previewFile != null) {
                val previewUri = saveFileToAlbum(context, photo, previewFile, savePhotoFileName(photo))
                finishAlbumSave(filmRoll, photo, context, onResult, previewUri, true)
                return
            }
        }

        // Identifiers with the "baidu:" prefix use their own save routine; all others use the
        // generic asset save.
        val uri = if (assetIdentifier.startsWith("baidu:")) {
            saveBaiduAssetToAlbum(context, photo, assetIdentifier, preferPreview, fileName)
        } else {
            saveAssetToAlbum(context, photo, assetIdentifier, preferPreview, fileName)
        }
        // The first onResult argument is true only here for a preview of a "webdav:" asset; a
        // preview of a "baidu:" asset reports false.
        finishAlbumSave(
            filmRoll, photo, context, onResult, uri,
            preferPreview && assetIdentifier.startsWith("webdav:")
        )
    } catch (e: Exception) {
        Log.e("ViewModel", "❌ FATAL: Failed to save photo", e)
        // Follows the cause chain until a throwable has no cause, so the innermost exception is
        // logged.
        val rootCause = generateSequence<Throwable>(e) { it.cause }.last()
        val failure = listOf(
            "photoId" to photo.id,
            "assetId" to assetIdentifier,
            "preferPreview" to preferPreview,
            "error" to e.javaClass.name,
            "message" to e.message,
            "rootCause" to "${rootCause.javaClass.name}: ${rootCause.message}",
            "stack" to e.stackTrace.take(6).joinToString("\n") { it.toString() }
        ).joinToString(" ") { (k, v) -> "$k=$v" }
        AppLogger.log(LogLevel.INFO, "[save-album] saveFailed", failure)

        // Report at most once every ten minutes
        val shouldReport = synchronized(SaveFailureThrottle) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - SaveFailureThrottle.lastReportAt < 600000L) {
                false
            } else {
                SaveFailureThrottle.lastReportAt = currentTimeMillis
                true
            }
        }
        if (shouldReport) {
            // The report runs on viewModelScope and is not awaited, so the caller gets onResult
            // without waiting for it.
            viewModelScope.launch(Dispatchers.IO) {
                reportSaveFailure()
            }
        }
        withContext(Dispatchers.Main) {
            onResult(false, e)
        }
    }
}

/**
 * Writes EXIF data of the film roll into the saved image and reports success.
 */
private suspend fun FilmRollViewModel.finishAlbumSave(
    filmRoll: FilmRollEntity?,
    photo: Photo,
    context: Context,
    onResult: (Boolean, Throwable?) -> Unit,
    uri: Uri,
    savedPreview: Boolean
) {
    if (filmRoll != null) {
        // A failed camera model fetch becomes an empty list, so matching can still fall back to
        // the roll's own camera model value.
        val cameraModels = filmRepository.fetchCameraModels(false).getOrElse { emptyList() }
        val matchedCameraModel = findCameraModel(filmRoll, cameraModels)

        val (cameraBrand, cameraModelValue) = ExifWriter.resolveBrandAndModel(
            matchedCameraModel, filmRoll.cameraModel,
            findCameraModelName(matchedCameraModel)
        )

        val splitAdjusted = FilmRollViewModel.parsePhotoDate(photo, filmRoll)
        // location resolution
        val shootedLoc = photo.shootingLocation ?: filmRoll.location?.toLocationInfo()

        // An EXIF write failure is only logged; the image is already in the album and onResult
        // still gets a null error.
        try {
            ExifWriter.writeExifToUriNoRotation(
                context = context,
                uri = uri,
                date = splitAdjusted,
                info = shootedLoc,
                make = cameraBrand,
                model = cameraModelValue
            )
        } catch (e: Exception) {
            Log.e("ViewModel", "⚠️ Failed to write EXIF: ${e.message}")
        }
    }
    // The first argument says whether a preview was saved, and the null throwable marks success.
    withContext(Dispatchers.Main) {
        onResult(savedPreview, null)
    }
}

/**
 * Resolves the original image of a photo stored on OSS, preferring the local cache
 * and counting failed attempts per photo and cloud key.
 */
suspend fun FilmRollViewModel.loadOssOriginal(photoId: String, cloudKey: String) {
    // The key joins photo and cloud key, so a photo with a new cloud key starts again at zero
    // failures.
    val failureKey = "$photoId@$cloudKey"
    val cachedFile = ImageCache.findCachedFile(appContext, photoId, ImageSize.ORIGINAL)
    // A cached original clears the failure count and is published as a file URI without any
    // network call.
    if (cachedFile != null) {
        originalDownloadMutex.withLock {
            originalFailureCounts.remove(failureKey)
        }
        // Adds or replaces this photo's entry in a new map assigned to the state value.
        originalUris.value = originalUris.value + (photoId to "file://" + cachedFile.absolutePath)
        return
    }

    // Once the count reaches maxOriginalFailures, no further URL request is made and the fallback
    // is told the original is unavailable.
    val exhausted = originalDownloadMutex.withLock {
        originalFailureCounts.getOrDefault(failureKey, 0) >= maxOriginalFailures
    }
    if (exhausted) {
        originalFallback.onOriginalUnavailable(photoId)
        return
    }

    // An exception while fetching the URL counts as one failure, as does a missing or empty URL
    // below.
    val urls = try {
        ossRepository.getDownloadUrls(listOf(cloudKey), null, null)
    } catch (e: Exception) {
        originalDownloadMutex.withLock {
            val failureCount = originalFailureCounts.getOrDefault(failureKey, 0) + 1
            Log.w("FilmRollVM", "OSS original getDownloadUrls failed photoId=$photoId, failureCount=$failureCount")
            originalFailureCounts[failureKey] = failureCount
        }
        originalFallback.onOriginalUnavailable(photoId)
        return
    }

    val url = urls[cloudKey]
    if (url.isNullOrEmpty()) {
        originalDownloadMutex.withLock {
            val failureCount = originalFailureCounts.getOrDefault(failureKey, 0) + 1
            Log.w("FilmRollVM", "OSS original empty url photoId=$photoId, failureCount=$failureCount")
            originalFailureCounts[failureKey] = failureCount
        }
        originalFallback.onOriginalUnavailable(photoId)
        return
    }

    // The download runs on the IO dispatcher; a null result means it failed.
    val downloaded = withContext(Dispatchers.IO) {
        downloadOriginal(url, photoId)
    }
    // A failed download still counts as a failure, but unlike the URL failures it publishes the
    // remote URL instead of calling the fallback.
    if (downloaded == null) {
        originalDownloadMutex.withLock {
            val failureCount = originalFailureCounts.getOrDefault(failureKey, 0) + 1
            Log.w("FilmRollVM", "OSS original download failed photoId=$photoId, failureCount=$failureCount")
            originalFailureCounts[failureKey] = failureCount
        }
        // Fall back to the remote url
        originalUris.value = originalUris.value + (photoId to url)
        return
    }

    // A successful download resets the count, so later failures start again from zero.
    originalDownloadMutex.withLock {
        originalFailureCounts.remove(failureKey)
    }
    originalUris.value = originalUris.value + (photoId to "file://" + downloaded.absolutePath)
}

/** [saveAlbumPhoto] as a block to run in a coroutine context. */
class SaveAlbumPhotoCoroutine(
    private val viewModel: FilmRollViewModel,
    private val photo: Photo,
    private val preferPreview: Boolean,
    private val displayedUrl: String?,
    private val context: Context,
    private val filmRollId: String,
    private val onResult: Function2<*, *, *>,
    continuation: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * The stored onResult is cast to the typed callback on each call, and the scope argument is
     * not used by the save.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) =
        viewModel.saveAlbumPhoto(photo, preferPreview, displayedUrl, context, filmRollId, onResult as (Boolean, Throwable?) -> Unit)
}
