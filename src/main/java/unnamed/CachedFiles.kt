package unnamed

import java.io.File

/** Cached files are kept by last use, which is their modification time. */
object CachedFiles {
    fun markUsed(file: File) {
        file.setLastModified(System.currentTimeMillis())
    }
}
