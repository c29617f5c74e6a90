package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ensures imported photos are copied into the app's internal imported-photos directory.
 */
object PhotoSaver {

    /**
     * Creates the folder when it is missing and returns its canonical path, so it matches the
     * canonicalized paths that isInsideDirectory compares against. Any exception yields null,
     * which every caller treats as failure.
     */
    fun getImportDirectory(context: Context): String? {
        return try {
            val dir = File(context.filesDir, "ImportedPhotos")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            dir.canonicalPath
        } catch (e: Exception) {
            null
        }
    }

    private fun needsImport(photo: Photo, importDir: String): Boolean {
        // Skip return-photos and cloud-backed photos
        if (photo.id.startsWith("return-")) return false
        if (CloudPhotoSync.isRemotePhoto(photo)) return false
        if (!CloudPhotoSync.isLocalImport(photo)) return false

        val url = photo.url.trim()
        if (url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) return false

        // Already inside the import directory?
        if (isInsideDirectory(url, importDir)) return false

        // Only import content:// or file:// URIs
        return url.startsWith("content://") || url.startsWith("file://")
    }

    /**
     * A URI counts as readable only when a descriptor opens and reports a known size; statSize is
     * -1 when the size is unknown. A null descriptor or any exception yields false, and use closes
     * the descriptor.
     */
    private fun isReadableUri(context: Context, uri: Uri): Boolean {
        return try {
            context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                pfd.statSize >= 0
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * directoryPath must already be canonical. Appending the separator before the prefix test
     * keeps a sibling such as ImportedPhotos2 from matching. The directory itself counts as
     * inside.
     */
    private fun isInsideDirectory(path: String, directoryPath: String): Boolean {
        val trimmed = path.trim()
        if (trimmed.isEmpty() || trimmed.startsWith("content://")) return false
        return try {
            val canonicalPath = File(trimmed).canonicalPath
            canonicalPath == directoryPath || canonicalPath.startsWith("$directoryPath${File.separator}")
        } catch (e: Exception) {
            false
        }
    }

    private fun needsThumbnailRegeneration(photo: Photo, importDir: String): Boolean {
        if (!isInsideDirectory(photo.url, importDir)) return false
        if (CloudPhotoSync.isRemotePhoto(photo)) return false
        if (photo.id.startsWith("return-")) return false
        val thumbUrl = photo.thumbnail?.trim().orEmpty()
        if (thumbUrl.startsWith("content://") || thumbUrl.isEmpty() || !thumbUrl.contains("/ImportedThumbnails/")) return true
        return !File(thumbUrl).exists()
    }

    private fun getPhotoUri(photo: Photo): Uri? {
        val candidateUrls = listOfNotNull(
            photo.assetIdentifier?.trim()?.removePrefix("copy:")
                ?.takeIf { it.startsWith("content://") || it.startsWith("file://") },
            photo.url.trim()
                .takeIf { it.startsWith("content://") || it.startsWith("file://") }
        )
        val candidate = candidateUrls.firstOrNull() ?: return null
        return try {
            Uri.parse(candidate)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Summarize how many photos in the given rolls still need saving and the estimated space required.
     */
    fun summarizeRolls(context: Context, rolls: List<FilmRollEntity>): CopyProgress {
        // Without an import folder the summary is empty, with all counts at zero.
        val importDir = getImportDirectory(context) ?: return CopyProgress(emptyList(), 0, 0, 0)
        val gson = Gson()
        val photoListType = object : com.google.gson.reflect.TypeToken<List<Photo>>() {}.type
        val eligible = mutableListOf<EligiblePhoto>()
        var totalBytes = 0L

        for (roll in rolls) {
            // A null or malformed JSON value counts as a roll with no photos instead of stopping
            // the summary.
            val photos: List<Photo> = try {
                gson.fromJson(roll.photosJson, photoListType) ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }
            for (photo in photos) {
                if (needsImport(photo, importDir)) {
                    // A photo is counted as eligible even when its source cannot be read; only its
                    // size is left out. So totalNeeded can exceed the number of photos that add to
                    // totalBytes.
                    eligible.add(EligiblePhoto(photo, roll.id, roll.name))
                    val uri = getPhotoUri(photo)
                    if (uri != null && isReadableUri(context, uri)) {
                        val fileSize = try {
                            // Opens the descriptor a second time to read the size; a failure there
                            // adds 0.
                            context.contentResolver.openFileDescriptor(uri, "r")?.use {
                                it.statSize
                            } ?: 0L
                        } catch (_: Exception) { 0L }
                        totalBytes += fileSize.coerceAtLeast(0L)
                    }
                }
            }
        }

        return CopyProgress(
            eligiblePhotos = eligible,
            totalBytes = totalBytes,
            totalNeeded = eligible.size,
            rollsNeeded = eligible.map { it.rollId }.toSet().size
        )
    }

    /**
     * Copies a photo into the import directory and generates its thumbnail. Returns a
     * [PhotoCopiedEvent] with the updated photo and the copied size, or a [CopyOutcome]
     * when nothing was copied.
     */
    suspend fun importPhoto(context: Context, photo: Photo): Any {
        // The checks run from cheapest to costliest. Each early exit returns a CopyOutcome instead
        // of an event.
        val importDir = getImportDirectory(context) ?: return CopyOutcome.FAILED
        if (!needsImport(photo, importDir)) return CopyOutcome.NOT_NEEDED
        val uri = getPhotoUri(photo) ?: return CopyOutcome.UNREADABLE
        if (!isReadableUri(context, uri)) return CopyOutcome.UNREADABLE

        val contentType = context.contentResolver.getType(uri)
        // Falls back to the URI's last path segment, which may itself be null.
        val fileName = photo.fileName?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment
        val declaredMimeType = contentType?.substringBefore(";")?.lowercase(Locale.ROOT)
        // The MIME parameters after ';' are dropped and the rest is lowercased, so "IMAGE/TIFF;
        // x=y" becomes "image/tiff". This flag is used only when content detection returns no
        // kind.
        val isTiffImport = if (declaredMimeType != null && MimeTypes.imageTypes.contains(declaredMimeType)) {
            true
        } else {
            val normalized = fileName?.lowercase(Locale.ROOT)
            normalized?.endsWith(".tif") == true || normalized?.endsWith(".tiff") == true
        }

        val stablePhotoId = photo.id

        // Copy the source into the import directory on the IO dispatcher.
        val localUrl = withContext(Dispatchers.IO) {
            // When the copy returns null, the return inside run exits importPhoto. It gives
            // NO_SPACE if under 16 MiB (16,777,216 bytes) is free, and FAILED otherwise.
            PhotoImportCoroutine.copyImage(context, uri, stablePhotoId, fileName)
        } ?: run {
            return try {
                val filesDir = File(context.filesDir, "ImportedPhotos")
                if (!filesDir.exists()) filesDir.mkdirs()
                val usableBytes = filesDir.usableSpace
                if (usableBytes < 16L * 1024 * 1024) CopyOutcome.NO_SPACE else CopyOutcome.FAILED
            } catch (e: Exception) {
                CopyOutcome.FAILED
            }
        }

        val savedFile = File(localUrl)
        // The size reported back is that of the copy, not the source.
        val fileSize = savedFile.length().coerceAtLeast(0L)

        // Detect the image format from the saved file.
        val detectionResult = SharedUtils.detectFromFile(contentType, fileName, savedFile)
        // Format detection on the copied bytes takes priority. The name- and MIME-based guess
        // applies only when detection finds no kind.
        val isLikelyTiff = when (detectionResult.kind) {
            ImageFormat.TIFF, ImageFormat.BIG_TIFF -> true
            null -> isTiffImport
            else -> false
        }

        // Generate the thumbnail on the IO dispatcher
        val thumbnailResult = withContext(Dispatchers.IO) {
            if (isLikelyTiff) {
                decodeTiffThumbnail(localUrl, context, stablePhotoId)
            } else {
                RasterThumbnailTask(localUrl, context, stablePhotoId).generate()
            }
        }

        // Read dimensions synchronously
        val dimensionsResult: RasterImportBounds? = if (isLikelyTiff) null else {
            try {
                // inJustDecodeBounds reads only the header without allocating pixels. Failed
                // decodes leave non-positive sizes, which the check below rejects.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(localUrl, options)
                val rawW = options.outWidth
                val rawH = options.outHeight
                if (rawW > 0 && rawH > 0) {
                    val exifDegrees = try {
                        ExifOrientationReader(localUrl).read()
                    } catch (_: Exception) { 0 }
                    RasterImportBounds(rawW, rawH, exifDegrees)
                } else null
            } catch (_: Exception) { null }
        }

        // Keeps the earlier source reference and strips any existing copy: prefix, so the stored
        // identifier never becomes copy:copy:.
        val originalRef = (
            photo.assetIdentifier?.takeIf { it.isNotBlank() }
                ?: photo.url
            ).removePrefix("copy:")

        val thumbnailPath = thumbnailResult?.thumbnailPath
        val storedFileName = photo.fileName?.takeIf { it.isNotBlank() } ?: savedFile.name

        val updated = photo.copy(
            url = localUrl,
            thumbnail = thumbnailPath,
            assetIdentifier = "copy:$originalRef",
            importSource = "local",
            rotation = if (photo.rotation != 0) {
                // A nonzero rotation set earlier is kept; only a zero rotation takes the EXIF
                // value.
                photo.rotation
            } else {
                dimensionsResult?.exifRotationDegrees ?: photo.rotation
            },
            fileName = storedFileName,
            fingerprintMimeType = detectionResult.mimeType ?: photo.fingerprintMimeType,
            fingerprintWidth = dimensionsResult?.rawWidth ?: thumbnailResult?.sourceWidth ?: photo.fingerprintWidth,
            fingerprintHeight = dimensionsResult?.rawHeight ?: thumbnailResult?.sourceHeight ?: photo.fingerprintHeight
        )

        // Passes the original photo, not the updated one, after the new values are built.
        PhotoImportUtils.deleteImportedFiles(context, photo)

        return PhotoCopiedEvent(updated, fileSize)
    }

    /**
     * Regenerate metadata (thumbnail + dimensions) for a photo that already
     * lives in the imports folder.
     */
    suspend fun refreshPhotoMetadata(
        context: Context,
        photo: Photo
    ): Photo? {
        // Returns null whenever nothing was changed, including a missing folder or file.
        val importDir = getImportDirectory(context) ?: return null
        if (!needsThumbnailRegeneration(photo, importDir)) return null

        val localUrl = photo.url.trim()
        val localPath = File(localUrl)
        if (!localPath.exists()) return null

        val detectionResult = SharedUtils.detectFromFile(
            photo.fingerprintMimeType, photo.fileName, localPath
        )
        // Unlike importPhoto, there is no name-based fallback here, so an undetected kind is
        // treated as non-TIFF.
        val isLikelyTiff = detectionResult.kind == ImageFormat.TIFF
                || detectionResult.kind == ImageFormat.BIG_TIFF

        val stablePhotoId = photo.id

        val thumbnailResult = withContext(Dispatchers.IO) {
            if (isLikelyTiff) {
                decodeTiffThumbnail(localUrl, context, stablePhotoId)
            } else {
                RasterThumbnailTask(localUrl, context, stablePhotoId).generate()
            }
        }

        // A failed thumbnail leaves the photo unchanged.
        if (thumbnailResult == null) return null

        // Read dimensions synchronously
        val dimensionsResult: RasterImportBounds? = try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(localUrl, options)
            val rawW = options.outWidth
            val rawH = options.outHeight
            if (rawW > 0 && rawH > 0) {
                val exifDegrees = try {
                    ExifOrientationReader(localUrl).read()
                } catch (_: Exception) { 0 }
                RasterImportBounds(rawW, rawH, exifDegrees)
            } else null
        } catch (_: Exception) { null }

        val updated = photo.copy(
            thumbnail = thumbnailResult.thumbnailPath,
            fingerprintMimeType = detectionResult.mimeType ?: photo.fingerprintMimeType,
            rotation = if (photo.rotation != 0) {
                photo.rotation
            } else {
                dimensionsResult?.exifRotationDegrees ?: photo.rotation
            },
            fingerprintWidth = dimensionsResult?.rawWidth ?: thumbnailResult.sourceWidth,
            fingerprintHeight = dimensionsResult?.rawHeight ?: thumbnailResult.sourceHeight
        )

        // Called with the photo as it was before the update, just before the update is returned.
        PhotoImportUtils.deleteImportedFiles(context, photo)

        return updated
    }
}
