package com.selrotec.data.repository

import android.util.Log
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.RegisterPushRequest
import com.google.gson.Gson
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import unnamed.FrameCatalogRuntime
import unnamed.SyncEngine
import unnamed.jv1
import unnamed.me3

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
    private val gson: Gson,
    private val syncEngine: Lazy<SyncEngine>
) {
    companion object {
        private const val TAG = "FilmRepository"
    }

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes.
     */
    private val SCANNER_CATALOG_REFRESH_INTERVAL_MS = 10 * 60 * 1000L

    private val _frameFormatMasterSizesByDisplayFormat: jv1 = me3(emptyMap<String, List<String>>())
    private val frameCatalogRuntime = FrameCatalogRuntime()

    private var scannerCatalog: List<ScannerModelInfo> = emptyList()
    private var scannerCatalogFetchedAtMs: Long = 0L

    suspend fun refreshSingleFilmModel(id: String): Boolean {
        // A null fetch result reports false without touching the cache.
        val model = fetchSingleFilmModel(id) ?: return false
        return applySingleFilmModelToCache(model)
    }

    suspend fun registerPush(orderSecret: String, deviceToken: String, environment: String) {
        try {
            api.registerPush(RegisterPushRequest(orderSecret, deviceToken, environment))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register push", e)
        }
    }

    // Resolves the frame grid as Pair<width, height>; null when no unambiguous match exists.
    fun resolvedFrameSizeGridForRoll(frameFormat: String?, frameSize: String?, frameSizeId: String?): Pair<Double, Double>? {
        val masterSizesByFormat = (_frameFormatMasterSizesByDisplayFormat as me3).value as Map<String, List<String>>
        val frameCatalogGridByFrameSizeId = frameCatalogRuntime.sizeGridById
        val frameCatalogGridByFormatAndSize = frameCatalogRuntime.sizeGridsByFormat
        val explicitFrameSizeId = frameSizeId?.trim().orEmpty()
        if (explicitFrameSizeId.isNotEmpty()) {
            // A known explicit size id wins over format and size text. An unknown or blank id
            // falls through to the format-based lookup.
            frameCatalogGridByFrameSizeId[explicitFrameSizeId]?.let { return it }
        }
        val normalizedFormat = frameFormat?.trim().orEmpty()
        // Without a format no chain can be built, so even a non-empty frame size yields null here.
        if (normalizedFormat.isEmpty()) return null
        val formatChain = frameCatalogRuntime.formatChain(normalizedFormat)
        val normalizedFilmFrameSize = frameSize?.trim().orEmpty()
        // 1) 先按照注册表精确匹配
        if (normalizedFilmFrameSize.isNotEmpty()) {
            // Precedence is registry id via the format chain, then the format's own size catalog,
            // then "__GLOBAL__". Within each step, earlier formats in the chain win.
            formatChain.forEach { fmt ->
                val sizeIdCatalog = frameCatalogRuntime.sizeIdsByFormat[fmt] ?: return@forEach
                val match = FrameCatalogRuntime.findByFrameSize(sizeIdCatalog, normalizedFilmFrameSize)
                if (match != null) {
                    frameCatalogGridByFrameSizeId[match.second]?.let { return it }
                }
            }
            formatChain.forEach { fmt ->
                val catalog = frameCatalogGridByFormatAndSize[fmt] ?: return@forEach
                val match = FrameCatalogRuntime.findByFrameSize(catalog, normalizedFilmFrameSize)
                if (match != null) return match.second
            }
            frameCatalogGridByFormatAndSize["__GLOBAL__"]?.let { globalCatalog ->
                val match = FrameCatalogRuntime.findByFrameSize(globalCatalog, normalizedFilmFrameSize)
                if (match != null) return match.second
            }
        }
        // 2) 再按照帧尺寸 master key 匹配
        val masterSizeKey = FrameCatalogRuntime.findMasterSizeKey(normalizedFormat, frameSize, masterSizesByFormat, formatChain)
        // Step 2 runs when the size is blank or when no step-1 catalog matched it.
        if (masterSizeKey != null) {
            formatChain.forEach { fmt ->
                frameCatalogGridByFormatAndSize[fmt]?.get(masterSizeKey)?.let { return it }
            }
            frameCatalogGridByFormatAndSize["__GLOBAL__"]?.get(masterSizeKey)?.let { return it }
            // Any other format's entry is used only when it is the single one.
            var matched: Pair<Double, Double>? = null
            // A master key found under formats outside the chain is accepted only when exactly one
            // format has it. A second hit means the match is ambiguous, so the lookup gives up
            // with null instead of picking one.
            frameCatalogGridByFormatAndSize.values.forEach { byMasterSize ->
                val grid = byMasterSize[masterSizeKey] ?: return@forEach
                if (matched == null) {
                    matched = grid
                } else {
                    return null
                }
            }
            return matched
        }
        return null
    }

    fun resolvedFrameSizeLayoutForRoll(frameFormat: String?, frameSize: String?, frameSizeId: String?): Triple<Int, Double, Double>? {
        val masterSizesByFormat = (_frameFormatMasterSizesByDisplayFormat as me3).value as Map<String, List<String>>
        val frameCatalogLayoutByFrameSizeId = frameCatalogRuntime.layoutById
        val frameCatalogLayoutByFormatAndSize = frameCatalogRuntime.layoutsByFormat
        val explicitFrameSizeId = frameSizeId?.trim().orEmpty()
        if (explicitFrameSizeId.isNotEmpty()) frameCatalogLayoutByFrameSizeId[explicitFrameSizeId]?.let { return it }
        val normalizedFormat = frameFormat?.trim().orEmpty()
        if (normalizedFormat.isEmpty()) return null
        val formatChain = frameCatalogRuntime.formatChain(normalizedFormat)
        val normalizedFilmFrameSize = frameSize?.trim().orEmpty()
        // 1) 先按照注册表精确匹配
        if (normalizedFilmFrameSize.isNotEmpty()) {
            formatChain.forEach { fmt ->
                val sizeIdCatalog = frameCatalogRuntime.sizeIdsByFormat[fmt] ?: return@forEach
                val match = FrameCatalogRuntime.findByFrameSize(sizeIdCatalog, normalizedFilmFrameSize)
                if (match != null) frameCatalogLayoutByFrameSizeId[match.second]?.let { return it }
            }
            formatChain.forEach { fmt ->
                val catalog = frameCatalogLayoutByFormatAndSize[fmt] ?: return@forEach
                val match = FrameCatalogRuntime.findByFrameSize(catalog, normalizedFilmFrameSize)
                if (match != null) return match.second
            }
            frameCatalogLayoutByFormatAndSize["__GLOBAL__"]?.let { globalCatalog ->
                val match = FrameCatalogRuntime.findByFrameSize(globalCatalog, normalizedFilmFrameSize)
                if (match != null) return match.second
            }
        }
        // 2) 再按照帧尺寸 master key 匹配
        val masterSizeKey = FrameCatalogRuntime.findMasterSizeKey(normalizedFormat, frameSize, masterSizesByFormat, formatChain)
        if (masterSizeKey != null) {
            formatChain.forEach { fmt ->
                frameCatalogLayoutByFormatAndSize[fmt]?.get(masterSizeKey)?.let { return it }
            }
            frameCatalogLayoutByFormatAndSize["__GLOBAL__"]?.get(masterSizeKey)?.let { return it }
            // Any other format's entry is used only when it is the single one.
            var matched: Triple<Int, Double, Double>? = null
            // Same rule as the grid lookup: an unrelated format's layout is used only when it is
            // the only one with this master key.
            frameCatalogLayoutByFormatAndSize.values.forEach { byMasterSize ->
                val layout = byMasterSize[masterSizeKey] ?: return@forEach
                if (matched == null) {
                    matched = layout
                } else {
                    return null
                }
            }
            return matched
        }
        return null
    }

    suspend fun saveDevelopmentOrderDraft(
        rollId: String,
        developmentFilmInfo: String?,
        developmentProcess: String?,
        developmentNotes: String?,
        developmentScheduledDateAt: Long?
    ) {
        // An unknown roll id makes this a silent no-op.
        val existing = filmRollDao.getFilmRollById(rollId) ?: return
        // All four fields are overwritten, so a null argument clears the stored value.
        val updated = existing.copy(
            developmentFilmInfo = developmentFilmInfo,
            developmentProcess = developmentProcess,
            developmentNotes = developmentNotes,
            developmentScheduledDateAt = developmentScheduledDateAt
        )
        updateFilmRoll(updated)
        Log.d(TAG, "✅ 冲扫草稿已保存 rollId=$rollId")
    }

    suspend fun saveFilmRoll(roll: FilmRollEntity) {
        val entity = FilmRollEntity.fromRoll(roll, Gson())
        // Existence must be read before the insert, since afterwards the row always exists. The
        // flag only decides whether to log.
        val isNewInsert = filmRollDao.getFilmRollById(entity.id) == null
        filmRollDao.insertFilmRoll(entity)
        if (isNewInsert) {
            Log.d(
                "SelrotecRollDb",
                "ROLL_DB insert source=local_ui rollId=${roll.id.take(8)}… name=${roll.name.take(40)} cloudSync=${roll.cloudSyncEnabled} scope=${roll.ownerScope}"
            )
        }
        // Every save, new or updated, asks the sync engine to schedule a sync. The engine is first
        // obtained on the first save.
        syncEngine.get().scheduleSync()
    }

    fun scannerCatalogNeedsRefresh(nowMs: Long): Boolean {
        if (scannerCatalog.isEmpty()) return true
        val fetchedAt = scannerCatalogFetchedAtMs
        // A timestamp of zero or less counts as never fetched. The check is strict: fetched at
        // 1,000,000 and now 1,600,000 is exactly 600,000 ms, so no refresh; 1,600,001 triggers
        // one.
        return fetchedAt <= 0L || nowMs - fetchedAt > SCANNER_CATALOG_REFRESH_INTERVAL_MS
    }

    fun scannerCatalogSnapshot(): List<ScannerModelInfo> = scannerCatalog
}
