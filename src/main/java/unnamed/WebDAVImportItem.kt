package unnamed

/**
 * Describes one WebDAV photo to import: its remote path, optional asset identifier, migration and
 * download state, thumbnail bytes and size. equals and hashCode are written out because a data
 * class compares a ByteArray by reference. Here thumbnails compare by content, so two items
 * holding equal bytes in separate arrays are equal.
 */
data class WebDAVImportItem(
    val photoId: String,
    val displayName: String,
    val remotePath: String,
    val assetIdentifier: String?,
    val dataVersion: Int = 1,
    val migrationStatus: String? = null,
    val downloadProgress: Float? = null,
    val cachedThumbnailData: ByteArray?,
    val fileSize: Long?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebDAVImportItem) return false
        return photoId == other.photoId
                && displayName == other.displayName
                && remotePath == other.remotePath
                && assetIdentifier == other.assetIdentifier
                && dataVersion == other.dataVersion
                && migrationStatus == other.migrationStatus
                && downloadProgress == other.downloadProgress
                && cachedThumbnailData.contentEquals(other.cachedThumbnailData)
                && fileSize == other.fileSize
    }

    override fun hashCode(): Int {
        var result = photoId.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + remotePath.hashCode()
        result = 31 * result + (assetIdentifier ?: "").hashCode()
        result = 31 * result + dataVersion
        result = 31 * result + (migrationStatus?.hashCode()?.shr(0) ?: 0)
        result = 31 * result + (downloadProgress?.hashCode() ?: 0)
        // Hashing the array by content keeps hashCode consistent with the contentEquals check in
        // equals. A null array contributes 0.
        result = 31 * result + (cachedThumbnailData?.contentHashCode() ?: 0)
        result = 31 * result + (fileSize?.hashCode() ?: 0)
        return result
    }
}
