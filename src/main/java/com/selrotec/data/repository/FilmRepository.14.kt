package com.selrotec.data.repository

import android.content.Context
import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.SelrotecApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import unnamed.getThemeName

@Singleton
class FilmRepository @Inject constructor(
    private val filmRollDao: FilmRollDao,
    private val api: SelrotecApi,
    @ApplicationContext private val context: Context
) {
    // MARK: - ensureFilmModelAvailable

    /**
     * 缓存中缺失或需要刷新时拉取单个胶片型号，并通过 [applySingleFilmModelToCache] 写入缓存。
     */
    suspend fun ensureFilmModelAvailable(
        modelId: String?,
        requireIntroDetails: Boolean
    ): Boolean {
        val id = modelId?.trim().orEmpty()
        // Blank ids and "custom" return false without a network call.
        if (id.isEmpty() || id == "custom") return false
        val current = _filmModels.value.find { it.id == id }
        val needsAtomicFix = current?.let { filmModelNeedsAtomicNetworkRefresh(it) } == true
        val needsIntroFix = requireIntroDetails && current != null && filmModelNeedsIntroDetailRefresh(current)
        if (current != null && !needsAtomicFix && !needsIntroFix) return true
        // When the fetch yields null, the cache is left unchanged and false is returned.
        val fetched = fetchSingleFilmModel(id) ?: return false
        applySingleFilmModelToCache(fetched)
        return true
    }

    private val fetchedFrameCatalogRollIds = ConcurrentHashMap.newKeySet<String>()
    private val frameFormatCatalogInflightRollIds = ConcurrentHashMap.newKeySet<String>()

    /**
     * 联系表前：按 rollId 只拉一次展示格式的画幅目录，合并进 [_frameFormatMasterSizesByDisplayFormat]。
     * 已拉取或正在拉取的 rollId 跳过。
     */
    suspend fun ensureFrameFormatCatalogSliceForContactSheet(
        rollId: String,
        frameFormat: String?,
        frameSize: String?,
        frameSizeId: String?
    ) {
        val rid = rollId.trim()
        val fmt = frameFormat?.trim().orEmpty()
        if (rid.isEmpty() || fmt.isEmpty()) return
        val hasCuts = frameCatalogRuntime.resolveFilmFrameCuts(fmt) != null
        val hasGrid = resolvedFrameSizeGridForRoll(frameFormat, frameSize, frameSizeId) != null
        // Data already resolvable counts as fetched, so this rollId never triggers a network call.
        if (hasCuts && hasGrid) {
            fetchedFrameCatalogRollIds.add(rid)
            return
        }
        if (fetchedFrameCatalogRollIds.contains(rid)) return
        // add returns false when another caller already holds this rollId, so concurrent callers
        // return at once instead of waiting or fetching twice.
        if (!frameFormatCatalogInflightRollIds.add(rid)) return
        try {
            // Checked again after claiming the rollId, because another caller may have filled the
            // catalog between the first check and the claim.
            if (frameCatalogRuntime.resolveFilmFrameCuts(fmt) != null && resolvedFrameSizeGridForRoll(frameFormat, frameSize, frameSizeId) != null) {
                fetchedFrameCatalogRollIds.add(rid)
                return
            }
            val fromApi = api.getFrameFormatCatalogForDisplayFormat(fmt)
            frameCatalogRuntime.ingest(fromApi)
            val merged = mergeSizesByDisplayFormatMaps(
                _frameFormatMasterSizesByDisplayFormat.value,
                fromApi.resolveSizesByDisplayFormat()
            )
            _frameFormatMasterSizesByDisplayFormat.value = merged
            fetchedFrameCatalogRollIds.add(rid)
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ FrameFormatCatalog slice failed rollId=$rid format=$fmt", e)
        } finally {
            // Released in finally, so a failed fetch never blocks later attempts; since rid was
            // not marked fetched, the next call retries.
            frameFormatCatalogInflightRollIds.remove(rid)
        }
    }

    suspend fun exportAllFilmRolls(): List<FilmRollEntity> = filmRollDao.getAllFilmRolls().first()

    suspend fun fetchAllLensModels(): Result<List<LensModelDto>> {
        // A cache hit returns without refreshing, and there is no force option here.
        lensModelsMemoryCache?.let { return Result.success(it) }
        return try {
            var data = refreshLensModelsCatalog()
            // An empty catalog result falls back to the remote list.
            if (data.isEmpty()) {
                data = fetchAllLensModelsRemote()
            }
            Result.success(data)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    suspend fun fetchAllScannerModels(): List<ScannerModelInfo> {
        return try {
            val raw = api.getAllScannerModels()
            val deduped = dedupeScannerModelsByDisplayName(raw)
            Log.d("FilmRepository", "✅ Fetch all scanner models: ${raw.size} items (${deduped.size} after dedupe)")
            rememberScannerCatalog(deduped)
            deduped
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ Fetch all scanner models failed", e)
            // On failure this returns scannerCatalog instead of throwing.
            scannerCatalog
        }
    }

    suspend fun fetchCameraModelSampleImages(cameraModelId: String): List<FilmModelSampleImageDto> =
        fetchIntroSampleImages(cameraModelId) { id -> api.getCameraModelSampleImages(id) }

    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    @Volatile
    private var lensModelsMemoryCache: List<LensModelDto>? = null

    suspend fun fetchCameraModels(forceRefresh: Boolean): Result<List<CameraModelDto>> {
        val theme = getThemeName(context)
        if (!forceRefresh) {
            cameraModelsMemoryCache?.let { return Result.success(it) }
        }
        return try {
            Result.success(refreshCameraModelsCatalog(theme))
        } catch (e: Exception) {
            Log.e("FilmRepository", "fetchCameraModels failed", e)
            // A refresh failure still returns the last cached list, even when forceRefresh was
            // requested; it fails only with no cache.
            cameraModelsMemoryCache?.let { return Result.success(it) }
            Result.failure(e)
        }
    }
}
