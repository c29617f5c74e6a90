/*
 * Launches one async repair per photo in the given scope, then waits for all of them. It returns
 * one outcome per photo in input order. repair picks one strategy per photo from the first
 * matching case; when that yields a path, the path is stored as the photo's thumbnail in the roll.
 * An exception inside repair is logged and becomes a false outcome, so one bad photo does not fail
 * the others.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.selrotec.data.model.Photo
import com.selrotec.data.model.halfSplitPreferredGridThumbnailPath
import com.selrotec.data.model.isBaiduNetdiskPhoto
import com.selrotec.data.model.isHalfSplitPhoto
import com.selrotec.data.model.isWebDAVNetdiskPhoto
import com.selrotec.data.model.needsHalfSplitGridThumbnailRepair
import com.selrotec.data.model.parseBaiduFsidFromAssetIdentifier
import com.selrotec.data.model.parseHalfSplitRollbackProbe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Repairs the thumbnails of [photos] in parallel, as many at a time as [uploadService] lets
 * through, and saves each new thumbnail path into the roll. A half-split photo gets its grid
 * thumbnail made again from its half, a Baidu or WebDAV photo has it downloaded, and a photo with a
 * remote url has its image fetched into the image cache.
 */
class LoadPhotoTextCoroutine(
    private val photos: List<Photo>,
    private val uploadService: PhotoUploadService,
    private val viewModel: FilmRollViewModel,
    private val rollId: String,
    private val context: Context,
) {
    data class Outcome(val photo: Photo, val success: Boolean)

    suspend fun invoke(scope: CoroutineScope): List<Outcome> =
        photos.map { photo ->
            scope.async {
                // The wait happens before the try, so release runs only after awaitReady has
                // returned. release runs whether repair succeeded, failed or threw.
                uploadService.awaitReady()
                try {
                    Outcome(photo, runCatching { repair(photo) }.onFailure {
                        Log.w("ThumbnailRepair", "repair failed ${photo.id}", it)
                    }.getOrDefault(false))
                } finally {
                    uploadService.release()
                }
            }
        }.awaitAll()

    private suspend fun repair(photo: Photo): Boolean = withContext(Dispatchers.IO) {
        // Cases are tried in order. A half-split photo that needs no repair stops at null and
        // never falls through to the netdisk or url cases.
        val thumbnail: String? = when {
            photo.needsHalfSplitGridThumbnailRepair() -> halfSplitThumbnail(photo)
            photo.isHalfSplitPhoto() -> null
            photo.isBaiduNetdiskPhoto() -> {
                // An asset id without a parsable fsid ends as false before any download.
                val fsid = parseBaiduFsidFromAssetIdentifier(photo.assetIdentifier) ?: return@withContext false
                viewModel.downloadBaiduThumbnail(context, fsid, photo.fileName)?.absolutePath
            }
            photo.isWebDAVNetdiskPhoto() -> webDavThumbnail(photo)
            // Returns directly: a cached file counts as success, and the roll's thumbnail is left
            // unchanged.
            FilmRollViewModel.needsDownload(photo.url) ->
                return@withContext ImageCache.downloadToCache(viewModel.httpClient, photo.url, context, photo.id, ImageSize.THUMB_200) != null
            else -> null
        }
        if (thumbnail == null) return@withContext false
        // Only the thumbnail field changes; the copy keeps every other field.
        viewModel.updatePhotoInRoll(rollId, photo.id) { it.copy(thumbnail = thumbnail) }
        true
    }

    /** Writes `<half>_thumb.<ext>` beside the half-split output file. */
    private fun halfSplitThumbnail(photo: Photo): String? {
        // A missing or non-file output path means there is nothing to rebuild from.
        val out = parseHalfSplitRollbackProbe(photo.assetIdentifier.orEmpty())?.outputPath?.trim()
            ?.takeIf { File(it).isFile } ?: return null
        val target = photo.halfSplitPreferredGridThumbnailPath() ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Decodes only the dimensions here, with no pixels allocated.
        BitmapFactory.decodeFile(out, bounds)
        var sample = 1
        // Doubles the sample while the halved edge still reaches 400. A 3000 px long edge gives
        // 1500, then 750, then 375, so the sample is 4 and the decode is 750 px. Failed bounds
        // leave the sample at 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMB_EDGE) sample *= 2
        // A failed decode returns null, so the roll is not updated.
        val bitmap = BitmapFactory.decodeFile(out, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        try {
            // JPEG at quality 85. The bitmap is recycled even when writing fails.
            File(target).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        } finally {
            bitmap.recycle()
        }
        return target
    }

    /** A WebDAV asset id is `webdav:<account>:<Base64 remote path>`; only Synology servers make thumbnails. */
    private suspend fun webDavThumbnail(photo: Photo): String? {
        // Third colon-separated part; an id with fewer parts gives null.
        val encoded = photo.assetIdentifier.orEmpty().split(":").getOrNull(2) ?: return null
        // Decoding happens before the server check, so a malformed Base64 part throws even for
        // other servers. invoke then logs it as a false outcome.
        val remotePath = Base64.decode(encoded, Base64.NO_WRAP).toString(Charsets.UTF_8)
        if (!viewModel.synologyThumbService.isSynology()) return null
        val bytes = viewModel.synologyThumbService.downloadThumbnail(remotePath, "small")
        val dir = File(context.filesDir, "ImportedThumbnails").apply { mkdirs() }
        // One file per photo id, overwritten on each repair.
        val file = File(dir, "webdav_${photo.id}_thumb.jpg")
        file.writeBytes(bytes)
        return file.absolutePath
    }

    private companion object {
        /**
         * Target long edge in pixels for the sampled decode.
         */
        const val THUMB_EDGE = 400
    }
}
