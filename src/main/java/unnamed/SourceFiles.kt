package unnamed

import java.io.File

/** Downloaded source files live beside the cached thumbnails and age the same way. */
object SourceFiles {
    fun onSaved(file: File) {
        CachedFiles.markUsed(file)
    }
}
