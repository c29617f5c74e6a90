package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.MyOrderDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilmRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val filmRollDao: FilmRollDao
) {

    private val gson = Gson()
    private val prefs: SharedPreferences = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)

    private var labsBrowseHasMore: Boolean = false
    private var labsBrowseCursor: String? = null

    private var lastCameraCoverRecoveryAtMs: Long = 0L
    private var lastFilmModelCoverRecoveryAtMs: Long = 0L

    suspend fun loadLabsFirstPage(): Result<Unit> =
        runCatching {
            val r = fetchLabsPage(limit = CATALOG_FIRST_PAGE_LIMIT).getOrThrow()
            mergeLabsBrowsePage(r.items)
            labsBrowseCursor = r.nextCursor
            // hasMore stays false whenever there is no next cursor, so a caller checking it will
            // not ask for a page past the end.
            labsBrowseHasMore = r.hasMore && r.nextCursor != null
        }

    suspend fun loadLabsNextPage(): Result<Unit> =
        runCatching {
            // With no cursor, before the first page or after the last, this succeeds without
            // fetching.
            val c = labsBrowseCursor ?: return@runCatching
            val r = fetchLabsPage(cursor = c, limit = CATALOG_NEXT_PAGE_LIMIT).getOrThrow()
            mergeLabsBrowsePage(r.items)
            labsBrowseCursor = r.nextCursor
            labsBrowseHasMore = r.hasMore && r.nextCursor != null
        }

    fun loadMyOrdersCache(): List<MyOrderDto>? {
        // Null means nothing is cached or the JSON could not be parsed, which differs from an
        // empty cached list.
        val json = prefs.getString(myOrdersCacheKey(), null) ?: return null
        return try {
            gson.fromJson(json, object : TypeToken<List<MyOrderDto>>() {}.type)
        } catch (e: Exception) {
            Log.e("FilmRepository", "loadMyOrdersCache failed", e)
            null
        }
    }

    /**
     * Пересчитывает число фото каждой плёнки и сохраняет те плёнки, у которых оно изменилось.
     * Возвращает число обновлённых плёнок.
     */
    suspend fun reconcileAllFilmRollPhotoCounts(): Int {
        val gson = Gson()
        var updated = 0
        for (roll in filmRollDao.getAllFilmRollsOnce()) {
            val fixed = FilmRollEntity.reconciledWithDiskGallery(roll, gson)
            // Only rolls whose count changed are written and counted.
            if (fixed.photoCount != roll.photoCount) {
                filmRollDao.updateFilmRoll(fixed)
                updated++
            }
        }
        return updated
    }

    suspend fun recoverCameraModelCoverIfNeeded(
        cameraId: String?,
        failedUrl: String?
    ): CameraModelDto? {
        val id = cameraId?.trim().orEmpty()
        if (id.isEmpty()) return null
        // failedUrl is checked as a local path. If that file exists, nothing is fetched.
        if (!failedUrl.isNullOrBlank()) {
            val f = File(failedUrl)
            if (f.exists()) return null
        }
        val now = System.currentTimeMillis()
        if (now - lastCameraCoverRecoveryAtMs < CAMERA_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS) {
            return null
        }
        // The timestamp is set before the fetch, so a failed or null fetch still blocks retries
        // for the whole interval. One timestamp covers every camera id.
        lastCameraCoverRecoveryAtMs = now
        val freshModel = fetchSingleCameraModel(id) ?: return null
        applySingleCameraModelToCache(freshModel)
        return freshModel
    }

    suspend fun recoverFilmModelCoverIfNeeded(
        modelId: String?,
        failedUrl: String?
    ): FilmModel? {
        val id = modelId?.trim().orEmpty()
        // The id "custom" is never fetched.
        if (id.isEmpty() || id == "custom") return null
        if (!failedUrl.isNullOrBlank()) {
            val f = File(failedUrl)
            if (f.exists()) return null
        }
        val now = System.currentTimeMillis()
        if (now - lastFilmModelCoverRecoveryAtMs < FILM_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS) {
            return null
        }
        // As with cameras, one throttle window covers all film model ids and starts before the
        // fetch.
        lastFilmModelCoverRecoveryAtMs = now
        val freshModel = fetchSingleFilmModel(id) ?: return null
        applySingleFilmModelToCache(freshModel)
        return freshModel
    }

    suspend fun refreshLensModelsSnapshot(): Result<List<LensModelDto>> =
        runCatching { refreshLensModelsCatalog() }
}
