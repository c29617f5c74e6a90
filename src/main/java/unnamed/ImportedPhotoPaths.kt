package unnamed

import android.net.Uri
import com.selrotec.data.model.Photo
import java.io.File

/** Where imported photos live in app storage. */
object ImportedPhotoPaths {
    /** Whether the photo's url is a file inside [importedDir] (a canonical path). */
    fun isUnder(photo: Photo, importedDir: String): Boolean {
        val url = photo.url.trim()
        val path = when {
            url.startsWith("file://") -> Uri.parse(url).path
            url.startsWith("/") -> url
            else -> null
        } ?: return false
        val canonical = try {
            File(path).canonicalPath
        } catch (e: Exception) {
            return false
        }
        return canonical.startsWith(importedDir + File.separator)
    }
}
