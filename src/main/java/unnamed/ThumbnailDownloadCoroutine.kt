package unnamed

/** Downloads the "small" thumbnail for quality 0 and the "large" one otherwise. */
suspend fun thumbnailDownloadCoroutine(
    owner: FilmRollViewModel,
    importItem: PhotoImportItem,
    quality: Byte
) = if (quality == 0b0.toByte()) {
    // Only quality 0 gets "small"; every other byte value, negatives included, gets "large".
    owner.synologyThumbService.downloadThumbnail(importItem.remotePath, "small")
} else {
    owner.synologyThumbService.downloadThumbnail(importItem.remotePath, "large")
}
