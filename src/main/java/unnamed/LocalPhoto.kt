/*
 * Holds a photo's metadata and derives a text key from it.
 */
package unnamed

import android.net.Uri

data class LocalPhoto(
    val uri: Uri,
    val displayName: String?,
    val fileSize: Long,
    val dateTaken: Long,
    val width: Int,
    val height: Int,
    val mimeType: String
) {
    /**
     * Joins size, date, dimensions and name with underscores; uri and mimeType are left out.
     */
    fun cacheKey(): String {
        return "${fileSize}_${dateTaken}_${width}_${height}_${displayName}"
    }
}
