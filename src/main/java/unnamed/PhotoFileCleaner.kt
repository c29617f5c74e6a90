package unnamed

import android.content.Context
import com.google.gson.Gson
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import java.io.File

/** Deletes the files a roll's photos keep inside the app: copied originals and thumbnails. */
object PhotoFileCleaner {
    fun deletePhotoFiles(context: Context, photosJson: String) {
        val photos: List<Photo> = try {
            Gson().fromJson<List<Photo>>(photosJson, FilmRollEntity.photosListType) ?: return
        } catch (e: Exception) {
            return
        }
        val appDirs = listOf(context.filesDir.canonicalPath, context.cacheDir.canonicalPath)
        for (photo in photos) {
            for (path in listOf(photo.url, photo.thumbnail)) {
                val file = path?.removePrefix("file://")?.takeIf { it.startsWith("/") }?.let { File(it) } ?: continue
                // Referenced originals outside the app's own storage are never deleted.
                if (appDirs.any { file.canonicalPath.startsWith(it) }) file.delete()
            }
        }
    }
}
