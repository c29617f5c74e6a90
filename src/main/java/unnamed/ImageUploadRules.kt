/*
 * Classifies candidate photos that have a cloud key but no thumbnail key, by original size and
 * file extension. It also matches a server signal to the same photo's upload failure.
 */
package unnamed

object ImageUploadRules {
    /**
     * 50 MiB, which is 52,428,800 bytes.
     */
    const val MAX_IMAGE_ORIGINAL_SIZE_BYTES = 50L * 1024L * 1024L

    val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "heic", "heif", "bmp", "avif")

    fun needsThumbnailUpload(photo: CloudProxyCandidatePhoto): Boolean {
        val cloudKey = photo.cloudKey ?: return false
        if (cloudKey.isBlank()) return false
        if (!photo.thumbCloudKey.isNullOrBlank()) return false

        val fileSize = photo.fileSize ?: photo.fingerprintSize
        if (fileSize == null || fileSize > MAX_IMAGE_ORIGINAL_SIZE_BYTES) {
            return true
        }

        // For example, roll/a.TIF gives tif, which is not in the set, so the result is true; a.JPG
        // gives jpg, so false; a key without a dot gives an empty extension, so true.
        val ext = cloudKey.substringAfterLast(".", "").lowercase()
        return !(ext.isNotEmpty() && ext in IMAGE_EXTENSIONS)
    }

    fun isOversizedMedia(photo: CloudProxyCandidatePhoto): Boolean {
        val cloudKey = photo.cloudKey ?: return false
        if (cloudKey.isBlank()) return false
        if (!photo.thumbCloudKey.isNullOrBlank()) return false
        // An unknown size returns false here, while needsThumbnailUpload returns true for it.
        val fileSize = photo.fileSize ?: photo.fingerprintSize ?: return false
        return fileSize > MAX_IMAGE_ORIGINAL_SIZE_BYTES
    }

    fun isSameUploadFailure(photo: CloudProxyCandidatePhoto, signal: CloudProxyServerSignal?): Boolean {
        return signal != null &&
            (signal.needsThumbBackfill || signal.reason == "IMAGE_TOO_LARGE") &&
            signal.photoId == photo.photoId &&
            signal.cloudKey == photo.cloudKey
    }
}
