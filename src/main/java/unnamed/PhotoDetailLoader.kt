/*
 * Turns one photo's asset id into a displayable image url and writes the outcome back through the
 * repository, using url overrides, photo updates, progress and status. `load` is the only entry
 * point. It parses the id, takes an AVIF-only path or tries the local caches, and otherwise holds
 * the shared download semaphore while it fetches metadata and downloads. A `finally` block then
 * releases the semaphore, drops the photo's loading job and signals the end of the load.
 * `forceOriginal` decides between the source-file download and the thumbnail upgrade, and it also
 * decides which failure status is set.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.Log
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.baidu.BaiduFileMeta
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import java.io.File

/**
 * Loads the detail image of a Baidu photo. It reuses a cached source or high-res file when it can.
 * Otherwise it downloads the original, an APaaS thumbnail or the best listed thumbnail.
 */
class PhotoDetailLoader(
    private val repository: FilmRollViewModel,
    private val forceOriginal: Boolean,
    private val accountKey: String,
    private val photo: Photo,
    private val assetId: String,
    private val useApaas: Boolean,
) {
    /**
     * Read from the repository on every access, so it always matches the repository's current
     * context.
     */
    private val context: Context get() = repository.context

    suspend fun load() {
        if (forceOriginal) {
            // Marks the photo as downloading before the asset id is parsed. A malformed id
            // therefore leaves this status in place when the exception propagates.
            repository.updatePhoto(accountKey, photo.id) { it.copy(status = "downloading") }
        }
        // Expects at least three colon-separated parts, such as "a:42:b", which gives fsid 42 and
        // path part "b". Any parts after the third are ignored. The throws on this line and the
        // next happen before the `try` blocks, so they reach the caller and the `finally` cleanup
        // does not run.
        val parts = assetId.split(":")
        if (parts.size < 3) {
            throw IllegalArgumentException("Invalid assetId format")
        }
        val fsid = parts[1].toLongOrNull() ?: throw IllegalArgumentException("Invalid fsid")
        // Both tests must hold. "IMG.AVIF" matches because the comparison ignores case, while a
        // name with no dot yields "" and does not match.
        val isAvifBaidu = photo.assetIdentifier?.startsWith("baidu:") == true &&
            photo.fileName.substringAfterLast('.', "").equals("avif", ignoreCase = true)
        val onProgress: (Float) -> Unit = { p -> repository.updateProgress(photo.id, p) }

        // The AVIF path skips the semaphore and the metadata fetch. It always ends in
        // `finishOriginalLoad`, even when `forceOriginal` is false.
        if (isAvifBaidu) {
            logDetail(
                "avifFastPath",
                "photoId" to photo.id.take(8),
                "forceOriginal" to forceOriginal,
                "fsid" to fsid,
            )
            // A source file found locally is shown at once and no download starts.
            val local = findSourceFile(context, fsid.toString())
            if (local != null) {
                val url = repository.toDisplayUrl(Uri.fromFile(local).toString())
                logDetail(
                    "sourceHit",
                    "photoId" to photo.id.take(8),
                    "forceOriginal" to forceOriginal,
                    "file" to local.name,
                    "bytes" to local.length(),
                )
                repository.setUrlOverride(photo.id, url)
                repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                if (forceOriginal) {
                    repository.finishOriginalLoad(photo.id)
                }
                return
            }
            if (forceOriginal) {
                repository.updatePhoto(accountKey, photo.id) { it.copy(status = "downloading") }
            }
            repository.updateProgress(photo.id, 0f)
            val ext = photo.fileName.substringAfterLast('.', "").ifBlank { "avif" }
            // `CancellationException` is rethrown so the generic catch cannot swallow coroutine
            // cancellation. Any other failure becomes null and is handled below.
            val source = try {
                repository.baiduNetdiskService.downloadSourceFileToInternalStorage(context, fsid, ext, onProgress)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("ViewModel", "Baidu AVIF source download failed for " + photo.id + ": " + e.message)
                repository.reportError("detail_avif_source_error_", e)
                null
            }
            logDetail(
                "sourceDownload",
                "photoId" to photo.id.take(8),
                "reason" to "avif",
                "result" to (source?.name ?: "null"),
                "bytes" to (source?.length() ?: 0L),
                "ext" to ext,
            )
            if (source != null) {
                val url = repository.toDisplayUrl(Uri.fromFile(source).toString())
                repository.setUrlOverride(photo.id, url)
                repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
            } else {
                // On failure the override is removed, so no earlier override remains for the
                // photo.
                repository.updatePhoto(accountKey, photo.id) { it.copy(status = "failed") }
                repository.urlOverrides.update { it - photo.id }
            }
            repository.finishOriginalLoad(photo.id)
            return
        }

        // The cache checks run before the semaphore is acquired, so a cache hit never waits for a
        // download slot. Their early returns also skip the `finally` cleanup.
        if (!forceOriginal) {
            val cached = findSourceFile(context, fsid.toString())
            if (cached != null) {
                val url = repository.toDisplayUrl(Uri.fromFile(cached).toString())
                logDetail(
                    "sourceHit",
                    "photoId" to photo.id.take(8),
                    "forceOriginal" to forceOriginal,
                    "file" to cached.name,
                    "bytes" to cached.length(),
                )
                repository.setUrlOverride(photo.id, url)
                // Skips the photo update when the url is already the source url.
                if (photo.url != url) {
                    repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                }
                return
            }
            val highRes = repository.cachedHighResFile(context, fsid.toString())
            // This expected short edge comes from the photo itself because no metadata has been
            // fetched yet. Later checks use the short edge from the metadata instead.
            val expectedShortEdge = repository.shortEdgeOfPhoto(photo)
            if (highRes != null && repository.isHighResAcceptable(highRes, expectedShortEdge)) {
                // When no high-res url can be built, the method returns without setting an
                // override.
                val url = repository.highResUrl(context, fsid.toString()) ?: return
                repository.setUrlOverride(photo.id, url)
                // A url containing "_high.jpg" or "_original.jpg" counts as already upgraded, so
                // only the override is set.
                if (!photo.url.contains("_high.jpg") && !photo.url.contains("_original.jpg")) {
                    repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                }
                return
            }
        }

        // A forced load shows progress from 0, while a normal load uses `markLoading` instead.
        if (forceOriginal) {
            repository.updateProgress(photo.id, 0f)
        } else {
            repository.markLoading(photo.id)
        }
        // The semaphore is acquired outside the `try`. Cancellation while waiting therefore never
        // triggers a `release` without a matching acquire.
        FilmRollViewModel.downloadSemaphore.acquire()
        try {
            try {
                // The third part of the asset id must be a Base64-encoded path.
                try {
                    // The decoded text is discarded, so this only validates. The
                    // IllegalArgumentException is caught by the outer handler, which sets
                    // status instead of letting it propagate.
                    String(Base64.decode(parts[2], Base64.NO_WRAP), Charsets.UTF_8)
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid path encoding")
                }

                // Thumbnails are requested only when APaaS is not used. If the APaaS-style request
                // fails, it is retried once with thumbnails. Without APaaS the error goes to the
                // outer catch, which sets the status.
                val metas = try {
                    repository.baiduNetdiskService.fetchImageDetails(listOf(fsid), true, !useApaas)
                } catch (e: Exception) {
                    if (!useApaas) throw e
                    Log.w(
                        "ViewModel",
                        "Baidu metadata fetch without thumbs failed for " + photo.id +
                            ", retrying legacy filemetas: " + e.message
                    )
                    repository.baiduNetdiskService.fetchImageDetails(listOf(fsid), true, true)
                }

                // This is null when the metadata list is empty. The acceptability checks then
                // receive a null short edge.
                val shortEdge = repository.shortEdgeOfMeta(metas.firstOrNull())
                // Checked again after waiting for the semaphore, so a source file saved by another
                // load in the meantime is used.
                val local = findSourceFile(context, fsid.toString())
                if (local != null) {
                    val url = repository.toDisplayUrl(Uri.fromFile(local).toString())
                    logDetail(
                        "sourceHit",
                        "photoId" to photo.id.take(8),
                        "forceOriginal" to forceOriginal,
                        "file" to local.name,
                        "bytes" to local.length(),
                    )
                    repository.setUrlOverride(photo.id, url)
                    repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                    if (forceOriginal) {
                        repository.finishOriginalLoad(photo.id)
                    }
                    return
                }

                if (!forceOriginal) {
                    val highRes = repository.cachedHighResFile(context, fsid.toString())
                    if (highRes != null && repository.isHighResAcceptable(highRes, shortEdge)) {
                        val url = repository.highResUrl(context, fsid.toString()) ?: return
                        repository.setUrlOverride(photo.id, url)
                        if (!photo.url.contains("_high.jpg") && !photo.url.contains("_original.jpg")) {
                            repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                        }
                        return
                    }
                    // A rejected cached file or a stale high-res url must not stay in use.
                    if (highRes != null || photo.url.contains("_high.jpg")) {
                        logDetail(
                            "clearOverride",
                            "photoId" to photo.id.take(8),
                            "why" to "cachedFileRejected",
                            "cached" to abbreviateForLog(highRes?.absolutePath),
                            "photoUrl" to abbreviateForLog(photo.url),
                        )
                        // The override is cleared before the cached file is deleted, so the photo
                        // no longer points at a file that is about to disappear.
                        repository.urlOverrides.update { it - photo.id }
                        repository.deleteCachedHighRes(context, fsid.toString())
                    }
                }

                val firstMeta = metas.firstOrNull()
                if (firstMeta != null) {
                    val size = firstMeta.size
                    // The photo is updated only when the reported size differs from the stored
                    // fingerprint size.
                    if (photo.fingerprintSize != size) {
                        repository.updatePhoto(accountKey, photo.id) { it.copy(fingerprintSize = size) }
                    }
                }

                val meta = metas.firstOrNull()
                val ext = photo.fileName.substringAfterLast('.', "")
                // For thumbs {url1="a", url2="", url3="c"} this gives "url1,url3". It gives "none"
                // only when meta or thumbs is null, and an empty map gives "".
                val thumbSlots = meta?.thumbs?.entries
                    ?.filter { !it.value.isNullOrBlank() }
                    ?.joinToString(",") { it.key }
                    ?: "none"
                logDetail(
                    "detailStart",
                    "photoId" to photo.id.take(8),
                    "useApaas" to useApaas,
                    "requestThumbs" to !useApaas,
                    "forceOriginal" to forceOriginal,
                    "ext" to ext.ifBlank { "<none>" },
                    "sizeBytes" to meta?.size,
                    "wh" to "${meta?.width}x${meta?.height}",
                    "thumbSlots" to thumbSlots,
                    "url3" to repository.describeUrl(meta?.thumbs?.get("url3")),
                )
                val detailProgress: (Float) -> Unit = { p -> repository.updateProgress(photo.id, p) }

                // The source file keeps the photo's extension, or "jpg" if the name has none.
                // After the return below, the `finally` block still runs and calls
                // `finishOriginalLoad` again.
                if (forceOriginal) {
                    val sourceExt = photo.fileName.substringAfterLast('.', "").ifBlank { "jpg" }
                    val source = try {
                        repository.baiduNetdiskService.downloadSourceFileToInternalStorage(
                            context, fsid, sourceExt, detailProgress
                        )
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w("ViewModel", "Baidu source download failed for " + photo.id + ": " + e.message)
                        repository.reportError("detail_source_error_", e)
                        null
                    }
                    logDetail(
                        "sourceDownload",
                        "photoId" to photo.id.take(8),
                        "result" to (source?.name ?: "null"),
                        "bytes" to (source?.length() ?: 0L),
                        "ext" to sourceExt,
                    )
                    if (source != null) {
                        val url = repository.toDisplayUrl(Uri.fromFile(source).toString())
                        repository.setUrlOverride(photo.id, url)
                        repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                    } else {
                        repository.updatePhoto(accountKey, photo.id) { it.copy(status = "failed") }
                        repository.urlOverrides.update { it - photo.id }
                    }
                    repository.finishOriginalLoad(photo.id)
                    return
                }

                val downloaded: File? = if (useApaas) {
                    try {
                        // `preferOriginal` is set and the dimensions come from metadata. Both may
                        // be null when no metadata was returned.
                        repository.baiduNetdiskService.downloadApaasThumbnailToInternalStorage(
                            context,
                            fsid,
                            meta?.width,
                            meta?.height,
                            100000,
                            preferOriginal = true,
                            onProgress = detailProgress,
                        )
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w("ViewModel", "Baidu Apaas failed for " + photo.id + ": " + e.message)
                        repository.reportError("detail_apaas_error_", e)
                        null
                    }
                } else {
                    fetchHighResImage(meta, context, fsid, shortEdge, detailProgress)
                }

                val accepted = downloaded != null && repository.isHighResAcceptable(downloaded, shortEdge)
                // Reads only the image header because `inJustDecodeBounds` skips decoding pixels.
                // An unreadable file leaves non-positive sizes, which gives null. A 4032x3024
                // image gives 4032. The value is used only in the log.
                val longEdge = if (downloaded != null && downloaded.exists()) {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(downloaded.absolutePath, options)
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        maxOf(options.outWidth, options.outHeight)
                    } else {
                        null
                    }
                } else {
                    null
                }
                logDetail(
                    "apaasResult",
                    "photoId" to photo.id.take(8),
                    "useApaas" to useApaas,
                    "file" to downloaded?.name,
                    "accepted" to accepted,
                    "sourceShortEdge" to shortEdge,
                    "longEdge" to longEdge,
                    "photoUrl" to abbreviateForLog(photo.url),
                )

                if (downloaded != null && repository.isHighResAcceptable(downloaded, shortEdge)) {
                    // Prefers the repository's high-res url and falls back to a file uri of the
                    // downloaded file.
                    val url = repository.highResUrl(context, fsid.toString())
                        ?: repository.toDisplayUrl(Uri.fromFile(downloaded).toString())
                    repository.setUrlOverride(photo.id, url)
                    repository.updatePhoto(accountKey, photo.id) { it.copy(url = url) }
                    Log.d("ViewModel", "\u2728 Upgraded Baidu photo resolution for " + photo.id)
                } else if (downloaded == null) {
                    // The fallback url is built from the cached files and the photo's current url.
                    val status = if (forceOriginal) "failed" else "ready"
                    val fallback = repository.fallbackUrl(context, fsid.toString(), photo.url)
                    repository.updatePhoto(accountKey, photo.id) {
                        it.copy(url = fallback, status = status)
                    }
                    if (forceOriginal) {
                        repository.originalDownloadFailures.record(photo.id)
                    }
                } else {
                    // The downloaded file is too small: drop it and fall back to the regular url.
                    File(downloaded.parentFile, downloaded.name + ".hi-res").delete()
                    downloaded.delete()
                    repository.urlOverrides.update { it - photo.id }
                    val fallback = repository.fallbackUrl(context, fsid.toString(), photo.url)
                    repository.updatePhoto(accountKey, photo.id) { it.copy(url = fallback) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("ViewModel", "\u274c Failed to upgrade photo resolution: " + e.message)
                repository.reportError("detail_thumb_error_", e)
                val status = if (forceOriginal) "failed" else "ready"
                repository.updatePhoto(accountKey, photo.id) { it.copy(status = status) }
            }
        } finally {
            FilmRollViewModel.downloadSemaphore.release()
            synchronized(repository.loadingJobs) {
                repository.loadingJobs.remove(photo.id)
            }
            if (forceOriginal) {
                repository.finishOriginalLoad(photo.id)
            } else {
                repository.finishDetailLoad(photo.id)
            }
        }
    }

    // Downloads the largest listed thumbnail, trying url3, url2 and url1 in that order.
    private suspend fun fetchHighResImage(
        meta: BaiduFileMeta?,
        context: Context,
        fsid: Long,
        shortEdge: Int?,
        onProgress: (Float) -> Unit,
    ): File? {
        val thumbs = meta?.thumbs
        val urls = listOf(thumbs?.get("url3"), thumbs?.get("url2"), thumbs?.get("url1"))
            .mapNotNull { it?.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        return repository.baiduNetdiskService.downloadHighResImage(
            context,
            fsid,
            urls,
            null,
            shortEdge,
            meta?.width,
            meta?.height,
            onProgress,
        )
    }

    /** One detail-load step in the log: the event and its fields as key=value. */
    private fun logDetail(event: String, vararg fields: Pair<String, Any?>) {
        Log.d("PhotoDetailLoader", fields.joinToString(" ", prefix = "$event ") { (k, v) -> "$k=$v" })
    }

    /** A long path or url cut to its first and last characters, so log lines stay short. */
    private fun abbreviateForLog(value: String?): String? =
        if (value == null || value.length <= 60) value else value.take(28) + "…" + value.takeLast(28)
}
