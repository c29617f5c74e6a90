package unnamed

import android.content.Context
import com.google.gson.Gson
import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo

/** The queue of cloud proxy thumbnails still to back-fill, handed to the sync engine. */
class CloudProxyBackfillStore(
    val context: Context,
    val filmRollDao: FilmRollDao,
    val backfillTaskDao: CloudProxyBackfillTaskDao,
    val userAuthManager: UserAuthManager,
    val gson: Gson,
) {
    /**
     * Queues a back-fill for each cloud photo of [roll] whose original needs a proxy thumbnail
     * (too large, or not a plain image) and has none yet, then schedules the worker.
     */
    suspend fun enqueueMissing(roll: FilmRollEntity): Int {
        val photos = gson.fromJson<List<Photo>>(roll.photosJson, FilmRollEntity.photosListType) ?: return 0
        var added = 0
        for (photo in photos) {
            val candidate = CloudProxyCandidatePhoto(photo.id, photo.cloudKey, photo.thumbCloudKey, photo.fileSize, photo.fingerprintSize)
            if (!ImageUploadRules.isOversizedMedia(candidate) && !ImageUploadRules.needsThumbnailUpload(candidate)) continue
            if (backfillTaskDao.get(photo.id) != null) continue
            backfillTaskDao.enqueue(
                CloudProxyBackfillTask(photo.id, roll.id, photo.cloudKey!!, metadataCandidate = true, serverFallbackCandidate = false,
                    sourceFileName = photo.fileName, fingerprintMimeType = photo.fingerprintMimeType, expectedFileSize = photo.fileSize)
            )
            added++
        }
        // 2 is ExistingWorkPolicy KEEP: a run already queued is left as it is.
        if (added > 0) SelrotecUtils3.scheduleCloudProxyBackfill(context, 2)
        return added
    }
}
