package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.DebugLog
import unnamed.ImageUtils2
import unnamed.OrphanCleanupResult
import unnamed.SyncRepository

@Singleton
class FilmRepository @Inject constructor(
    private val filmRollDao: FilmRollDao,
    @ApplicationContext private val context: Context,
    private val gson: Gson,
    private val syncEngine: dagger.Lazy<SyncRepository>,
    private val prefs: SharedPreferences
) {

    fun clearMyOrdersCache() {
        prefs.edit().remove(myOrdersCacheKey()).apply()
    }

    /**
     * Removes files under the imported photo and thumbnail directories that no roll's photo url or
     * thumbnail refers to.
     */
    suspend fun cleanupOrphanImportedFiles(): OrphanCleanupResult {
        return withContext(Dispatchers.IO) {
            val files = filmRollDao.getAllFilmRollsOnce()
            val activePhotoJsons = files.map { it.photosJson }
            // Collect every imported file still referenced by a roll's photos
            val activeFiles: Set<String> = run {
                val photosDirPath: String
                val thumbDirPath: String
                try {
                    val photosDir = File(context.filesDir, "ImportedPhotos")
                    if (!photosDir.exists()) photosDir.mkdirs()
                    photosDirPath = photosDir.canonicalPath
                    thumbDirPath = ImageUtils2.getThumbnailDir(context).canonicalPath
                } catch (e: Exception) {
                    return@run emptySet()
                }
                val collected = HashSet<String>()
                val parser = Gson()
                val typeToken = object : TypeToken<List<Photo>>() {}.type
                activePhotoJsons.forEach { json ->
                    val photos: List<Photo> = try {
                        // fromJson returns null for empty input, and malformed JSON in one roll
                        // only yields no photos for it instead of aborting the scan.
                        parser.fromJson<List<Photo>>(json, typeToken) ?: emptyList()
                    } catch (e: Exception) {
                        emptyList()
                    }
                    photos.forEach { photo ->
                        ImageUtils2.collectMatchingFile(photo.url, photosDirPath, thumbDirPath, collected)
                        ImageUtils2.collectMatchingFile(photo.thumbnail, photosDirPath, thumbDirPath, collected)
                    }
                }
                collected
            }
            // Ref holders let both deleteOrphanFiles calls add to one shared count and byte total
            // across the two directories.
            val deletedCount = Ref.IntRef()
            val reclaimedBytes = Ref.LongRef()
            val photosDir = File(context.filesDir, "ImportedPhotos").apply { if (!exists()) mkdirs() }
            val thumbnailsDir = File(context.filesDir, "ImportedThumbnails").apply { if (!exists()) mkdirs() }
            ImageUtils2.deleteOrphanFiles(activeFiles, deletedCount, reclaimedBytes, photosDir)
            ImageUtils2.deleteOrphanFiles(activeFiles, deletedCount, reclaimedBytes, thumbnailsDir)
            OrphanCleanupResult(deletedCount.element, reclaimedBytes.element)
        }
    }

    suspend fun clearOrderBinding(roll: FilmRollEntity) {
        // Rolls with neither a secret nor an order number are left untouched, with no write and no
        // sync.
        val hasOrderBinding = roll.secret != null || roll.orderNumber != null
        if (!hasOrderBinding) return
        var cleared = roll.copy(
            orderNumber = null,
            secret = null,
            orderId = null,
            orderStatus = null,
            orderCreatedAt = null,
            orderUpdatedAt = null,
            trackingNumber = null,
            expressCompany = null,
            scanUrl = null,
            scanPassword = null,
            downloadUrl = null,
            downloadExpireAt = null,
            orderRemark = null,
            orderSnapshotJson = null
        )
        
        // Only the selrotec_static lab binding is dropped along with the order; any other lab stays
        // on the roll.
        if (cleared.labId == "selrotec_static") {
            cleared = cleared.copy(
                labId = null,
                labName = null
            )
        }

        // A roll already marked PENDING_DELETE keeps that status, so clearing the order never
        // turns a pending deletion back into a push.
        val needsPendingPush = cleared.cloudSyncEnabled && cleared.syncStatus != "PENDING_DELETE"
        if (needsPendingPush) {
            cleared = cleared.copy(syncStatus = "PENDING_PUSH")
        }
        
        // The row is written before sync is requested, so a sync started here sees PENDING_PUSH.
        updateFilmRoll(cleared)
        if (needsPendingPush) {
            syncEngine.get().requestSync()
        }
        DebugLog.logConcat("✅ 订单绑定已清除 rollId=", roll.id, "FilmRepository")
    }

}
