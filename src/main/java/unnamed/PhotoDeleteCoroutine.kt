/*
 * Cleans up or fetches data for one photo, chosen by tag. Tag 0 downloads the photo's DETAIL_2048
 * image into ImageCache and returns that call's result. Any other tag goes through the photo's url
 * and thumbnail, fixes the orientation of local imported JPEGs and of half-frame split files, then
 * removes the photo from the view model and its key from ImportTracker, returning Unit.
 */
package unnamed

import android.net.Uri
import com.selrotec.data.model.Photo
import java.io.File

internal suspend fun photoDeleteCoroutine(
    tag: Byte,
    viewModel: FilmRollViewModel,
    photo: Photo,
    key: String,
): Any? {
    return when (tag) {
        0.toByte() -> ImageCache.downloadToCache(
            viewModel.httpClient,
            key,
            viewModel.context,
            photo.id,
            ImageSize2.DETAIL_2048,
        )

        else -> {
            // If url and thumbnail are the same path, that file is handled twice.
            for (element in listOfNotNull(photo.url, photo.thumbnail)) {
                val value = element.trim()
                var candidate: File? = null
                if (value.isNotEmpty()) {
                    // Accepts file:// URIs and absolute paths; query strings are dropped.
                    val local: String? = if (value.startsWith("file://")) {
                        Uri.parse(value).path
                    } else if (value.startsWith("/")) {
                        value.substringBefore("?")
                    } else {
                        null
                    }
                    // A match on a directory name anywhere in the path is enough; for example,
                    // "/data/x/ImportedPhotos/a.jpg" passes, and so does a path that only contains
                    // the name in a file name.
                    if (local != null && (local.contains("ImportedPhotos") || local.contains("ImportedThumbnails"))) {
                        val file = File(local)
                        // Files that are missing, are directories or can't be written give no
                        // candidate, so the entry is skipped.
                        if (file.isFile && file.exists() && file.canWrite()) {
                            candidate = file
                        }
                    }
                }
                if (candidate == null || !JpegExifBaker.isJpeg(candidate)) {
                    continue
                }
                // bakeOrientation runs before clearOrientation, and only on files that
                // JpegExifBaker.isJpeg accepts.
                JpegExifBaker.bakeOrientation(candidate)
                JpegExifBaker.clearOrientation(candidate)
            }
            // Split files use the same path parsing but have no JPEG check, and they only get
            // clearOrientation.
            for (element2 in listOfNotNull(photo.url, photo.thumbnail)) {
                val value2 = element2.trim()
                var candidate2: File? = null
                if (value2.isNotEmpty()) {
                    val path2: String? = if (value2.startsWith("file://")) {
                        Uri.parse(value2).path
                    } else if (value2.startsWith("/")) {
                        value2.substringBefore("?")
                    } else {
                        null
                    }
                    if (path2 != null && path2.contains("HalfFrameSplits")) {
                        val file2 = File(path2)
                        if (file2.isFile && file2.exists() && file2.canWrite()) {
                            candidate2 = file2
                        }
                    }
                }
                if (candidate2 == null) {
                    continue
                }
                JpegExifBaker.clearOrientation(candidate2)
            }
            // The photo is removed even if no file matched in either loop.
            viewModel.removePhoto(photo)
            ImportTracker.remove(key)
            Unit
        }
    }
}
