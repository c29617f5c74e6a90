/*
 * Helpers for the import pipeline: checking file names and MIME types, reading image size and EXIF
 * orientation, downscaling bitmaps, making TIFF thumbnails, and deleting files under the app's
 * ImportedPhotos and ImportedThumbnails directories. Cleanup compares canonical paths with
 * canonical directory paths plus a separator, so only files inside those directories count. Paths
 * that collectMatchingFile gathers form the kind of canonical set that deleteOrphanFiles and
 * deleteUnreferencedFiles treat as still in use. File-system errors are swallowed or logged and
 * never thrown.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object PhotoImportUtils {
    /**
     * Adds the canonical path of [path] to [referenced] if it points to an existing regular file inside [importedPhotosDir] or [thumbnailDir].
     */
    fun collectMatchingFile(
        path: String?,
        importedPhotosDir: String,
        thumbnailDir: String,
        referenced: HashSet<String>,
    ) {
        val value = path?.trim().orEmpty()
        if (value.isEmpty() || value.startsWith("content://")) return
        try {
            val file = File(value)
            if (!file.exists() || !file.isFile) return
            // The directory arguments must already be canonical. canonicalPath resolves "..", so
            // "/files/ImportedPhotos/../x" is compared as "/files/x" and rejected.
            val canonical = file.canonicalPath
            // The added separator keeps "/files/ImportedPhotosOld/a" from matching
            // "/files/ImportedPhotos".
            if (
                canonical == importedPhotosDir ||
                canonical.startsWith(importedPhotosDir + File.separator)
            ) {
                referenced.add(canonical)
            }
            if (
                canonical == thumbnailDir ||
                canonical.startsWith(thumbnailDir + File.separator)
            ) {
                referenced.add(canonical)
            }
        } catch (e: Exception) {
            // Ignore paths that are not local import files.
        }
    }

    /**
     * Deletes each regular file in [dir] whose canonical path is not in [activeFiles], adding to
     * [deletedCount] and [reclaimedBytes].
     */
    fun deleteOrphanFiles(activeFiles: Set<String>, deletedCount: Ref.IntRef, reclaimedBytes: Ref.LongRef, dir: File) {
        // listFiles returns null when dir is missing or isn't a directory, so nothing happens;
        // subdirectories are skipped and not searched.
        dir.listFiles()?.forEach { file ->
            try {
                if (!file.isFile || file.canonicalPath in activeFiles) return@forEach
                // The size is read before deleting, because after deletion length() reports 0.
                val size = file.length()
                if (file.delete()) {
                    // Only deletions that succeed are counted.
                    deletedCount.element++
                    reclaimedBytes.element += size
                }
            } catch (e: Exception) {
                Log.w("PhotoImportUtils", "orphan delete failed: ${file.name}", e)
            }
        }
    }

    /**
     * Deletes the on-disk files backing an imported [photo] from the app's private storage.
     *
     * Best-effort by design: file-system failures are swallowed.
     * Only the photo file under `ImportedPhotos/` and the thumbnail under `ImportedThumbnails/` are eligible;
     * other paths are left untouched.
     */
    fun deleteImportedFiles(context: Context, photo: Photo) {
        val importedPhotosDir: String
        val thumbnailDir: String
        try {
            // The directory is created so it has a stable canonical path; if any step fails,
            // nothing is deleted.
            val importedDir = File(context.filesDir, "ImportedPhotos")
            if (!importedDir.exists()) importedDir.mkdirs()
            importedPhotosDir = importedDir.canonicalPath
            thumbnailDir = getThumbnailDir(context).canonicalPath
        } catch (e: Exception) {
            return
        }
        // The url is only checked against the photos directory and the thumbnail only against the
        // thumbnail directory.
        deleteFileInDirectory(photo.url, importedPhotosDir)
        deleteFileInDirectory(photo.thumbnail, thumbnailDir)
    }

    fun deleteFileInDirectory(path: String?, allowedDirPath: String) {
        val value = path?.trim().orEmpty()
        if (value.isEmpty() || value.startsWith("content://")) return
        try {
            val file = File(value)
            if (!file.exists()) return
            val canonicalPath = file.canonicalPath
            // The equality case lets the directory itself through, and File.delete removes a
            // directory only when it is empty.
            if (canonicalPath == allowedDirPath || canonicalPath.startsWith(allowedDirPath + File.separator)) {
                file.delete()
            }
        } catch (e: Exception) {
            // Ignore delete and file system failures.
        }
    }

    /**
     * Deletes the imported files of every photo in the JSON list [json]. Malformed JSON is treated as an empty list.
     */
    fun deleteImportedFilesFromJson(context: Context, json: String) {
        // The TypeToken keeps the List<Photo> element type for Gson; a null result, as Gson gives
        // for empty input, becomes an empty list.
        val type = object : TypeToken<List<Photo>>() {}.type
        val photos: List<Photo> = try {
            Gson().fromJson<List<Photo>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }

        photos.forEach { photo ->
            deleteImportedFiles(context, photo)
        }
    }

    /**
     * Does the same as deleteOrphanFiles but checks up front that directory is a directory, and
     * drops failures without logging.
     */
    fun deleteUnreferencedFiles(
        referenced: Set<String>,
        deletedFileCount: Ref.IntRef,
        reclaimedSize: Ref.LongRef,
        directory: File,
    ) {
        if (!directory.isDirectory) return
        directory.listFiles()?.forEach { file ->
            if (!file.isFile) return@forEach
            try {
                if (file.canonicalPath in referenced) return@forEach
                val fileSize = file.length()
                if (file.delete()) {
                    deletedFileCount.element += 1
                    reclaimedSize.element += fileSize
                }
            } catch (e: Exception) {
                // Keep cleanup best-effort.
            }
        }
    }

    fun isJpegFileName(fileName: String?): Boolean {
        // Locale.ROOT keeps lowercasing the same in every locale; "IMG.JPEG" gives true and null
        // gives false.
        val normalized = fileName.orEmpty().lowercase(Locale.ROOT)
        return normalized.endsWith(".jpg") || normalized.endsWith(".jpeg")
    }

    fun isJpegMimeType(mimeType: String?): Boolean {
        // Parameters are dropped, so "Image/JPEG; q=1" becomes "image/jpeg".
        val normalized = mimeType.orEmpty()
            .substringBefore(";")
            .lowercase(Locale.ROOT)
        return normalized == "image/jpeg" ||
            normalized == "image/jpg" ||
            normalized == "image/pjpeg"
    }

    fun isSupportedMimeType(mimeType: String?): Boolean {
        val normalized = mimeType
            ?.substringBefore(";")
            ?.lowercase(Locale.ROOT)
        return normalized in MimeTypes.supported
    }

    fun readImageInfo(context: Context, uri: Uri): RasterImportBounds? {
        // inJustDecodeBounds reads only the header into outWidth and outHeight and decodes no
        // pixels.
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, bounds)
            }
        } catch (e: Exception) {
            return null
        }
        // A null stream or an undecodable image leaves a size that isn't positive, so null is
        // returned.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // The orientation is read from a new stream, because the one above is already used up and
        // closed.
        val orientation = readExifOrientation(context, uri)
        return RasterImportBounds(
            bounds.outWidth,
            bounds.outHeight,
            orientation,
        )
    }

    fun readExifOrientation(context: Context, uri: Uri): Int {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                ExifOrientationReader(inputStream).read()
            } ?: 0
        } catch (e: Exception) {
            // 0 is returned both for a missing stream and for any read error.
            0
        }
    }

    // Caps the longer side at 2048 px; the source is recycled when a new bitmap is created.
    fun scaleBitmapDown(bitmap: Bitmap): Bitmap {
        val maxDimension = maxOf(bitmap.width, bitmap.height)
        if (maxDimension <= 2048) return bitmap
        // For example, 4000x3000 gives scale 0.512, so the result is 2048x1536.
        val scale = 2048f / maxDimension.toFloat()
        // The lower bound of 1 handles thin images: for 10000x2 the height rounds to 0 and is
        // raised to 1.
        val width = (bitmap.width * scale).roundToInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).roundToInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        // The caller must not use the bitmap it passed in when a new one comes back.
        if (scaled !== bitmap) bitmap.recycle()
        return scaled
    }

    fun getThumbnailDir(context: Context): File {
        val dir = File(context.filesDir, "ImportedThumbnails")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    suspend fun generateTiffThumbnail(context: Context, uri: Uri, displayName: String): TiffThumbnailResult? {
        // The ref lets the finally block see a temp file created inside the withContext lambda; it
        // stays null if the stream couldn't be opened.
        val tempFile = Ref.ObjectRef<File>()
        return try {
            withContext(Dispatchers.IO) {
                val inputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
                // The URI content is copied to a cache file because decodeTiffThumbnail takes a
                // file path.
                tempFile.element = File.createTempFile(
                    "tiff-import-",
                    ".tiff",
                    context.cacheDir,
                )
                tempFile.element.outputStream().use { output ->
                    inputStream.use { input -> input.copyTo(output) }
                }
                decodeTiffThumbnail(tempFile.element.absolutePath, context, displayName)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still cancels; other errors are logged and
            // give null.
            throw e
        } catch (e: Exception) {
            Log.e("PhotoImportService", "Failed to generate TIFF thumbnail from URI $uri", e)
            null
        } finally {
            // The temp file is deleted on every exit path, including cancellation.
            tempFile.element?.delete()
        }
    }

}
