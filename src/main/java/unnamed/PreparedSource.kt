/*
 * Pairs a photo with the file to read and an optional temporary path to clean up.
 */
package unnamed

import com.selrotec.data.model.Photo
import java.io.File

data class PreparedSource(
    val photo: Photo,
    val file: File,
    val temporaryPathToCleanup: String?,
)
