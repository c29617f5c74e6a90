package unnamed

import com.selrotec.data.model.Photo

/**
 * Runs one of the photo actions for [photo] in [folderName]:
 * - 0x0: downloads the photo through the roll syncer's downloader and returns its result
 * - 0x2: updates the photo in the roll with [PhotoLambda]
 * - any other flag: updates the photo's status
 */
suspend fun photoActionCoroutine(
    owner: FilmRollViewModel,
    folderName: String,
    photo: Photo,
    flag: Byte
): Any? {
    val key = photo.id
    // Flag 0x1 and any unlisted flag both run updateStatus without keeping the failed flag. Only
    // 0x0 returns the downloader's result; the other flags return Unit.
    return when (flag) {
        0x0.toByte() -> owner.rollSyncer.downloader.downloadPhoto(folderName, key)
        0x1.toByte() -> {
            owner.updateStatus(folderName, key, preserveFailedFlag = false)
            Unit
        }
        0x2.toByte() -> {
            val updater = PhotoLambda(owner, photo, 0)
            owner.updatePhotoInRoll(folderName, key, updater)
            Unit
        }
        else -> {
            owner.updateStatus(folderName, key, preserveFailedFlag = false)
            Unit
        }
    }
}
