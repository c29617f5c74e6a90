package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.LensModelsListResponseDto
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.SelrotecApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.HttpException
import unnamed.getThemeName

// This file shows one section of the repository class: restoring cached catalogs from preferences,
// saving catalog sync bookkeeping and orders, paged remote searches, and matching a roll to its order item.
// Members declared in other sections that this section uses:
// private suspend fun cameraModelsDeviceAuthorizationHeader(): String?
// private fun myOrdersCacheKey(): String
// private fun normalizeCompareText(value: String?): String
// class CatalogSyncKeys
// class CatalogSyncState
@Singleton
class FilmRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val api: SelrotecApi,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "FilmRepository"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("film_cache", Context.MODE_PRIVATE)

    private val _filmModels = MutableStateFlow<List<FilmModel>>(emptyList())
    private val _labs = MutableStateFlow<List<FilmModel>>(emptyList())
    private val KEY_LENS_MODELS = "lens_models"
    private val KEY_LENS_MODELS_AT = "lens_models_at"
    private val KEY_FILM_MODELS = "film_models"
    private val KEY_LABS = "labs"
    private val KEY_SCANNER_MODELS = "scanner_models"
    private val KEY_SCANNER_CATALOG = "scanner_catalog"
    private val KEY_SCANNER_CATALOG_AT = "scanner_catalog_at"
    private var scannerCatalogFetchedAtMs: Long = 0L
    private val scannerModelsById = ConcurrentHashMap<String, ScannerModelInfo>()
    private var scannerCatalog: List<ScannerModelInfo> = emptyList()

    private val KEY_CAMERA_MODELS = "camera_models"
    private val KEY_CAMERA_MODELS_AT = "camera_models_at"
    private val KEY_CAMERA_MODELS_APPEARANCE = "camera_models_logo_appearance"

    private var cameraModelsLogoAppearanceCache: String? = null

    @Volatile private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    @Volatile private var cameraModelsSnapshotAtMs: Long = 0L

    @Volatile private var lensModelsMemoryCache: List<LensModelDto>? = null

    @Volatile private var lensModelsSnapshotAtMs: Long = 0L

    /**
     * This must stay below every property above it. Kotlin runs initializers in declaration order,
     * so restoring earlier would read keys and caches that are not yet set.
     */
    init {
        // 🔥 Load cached data on init
        restoreCache()
    }

    /**
     * All sections share one try, so a parse failure in an earlier block skips every later one.
     * For example, bad film JSON leaves the lens, camera, labs and scanner caches at their
     * defaults.
     */
    private fun restoreCache() {
        try {
            val filmJson = prefs.getString(KEY_FILM_MODELS, null)
            if (!filmJson.isNullOrEmpty()) {
                val type = object : TypeToken<List<FilmModel>>() {}.type
                val cached = gson.fromJson<List<FilmModel>>(filmJson, type)
                _filmModels.value = cached
                // Counts only models with more than one cover URL, for the log below; the restored
                // list is not changed.
                val multiFromCache = cached.count { (it.coverUrls?.size ?: 0) > 1 }
                Log.d(TAG, "📦 Restored ${cached.size} models from cache; multi-cover: $multiFromCache")
                if (multiFromCache > 0) {
                    cached.filter { (it.coverUrls?.size ?: 0) > 1 }.let { list ->
                        Log.d(TAG, "📷 coverUrls from cache: ${list.joinToString(", ") { "${it.displayName}(n=${it.coverUrls?.size})" }}")
                    }
                }
            }

            // Lens-models: disk snapshot restores the memory cache across process death.
            val lensJson = prefs.getString(KEY_LENS_MODELS, null)
            val lensAt = prefs.getLong(KEY_LENS_MODELS_AT, 0L)
            // A snapshot needs both stored JSON and a positive timestamp. A missing timestamp
            // reads as 0 and skips the restore.
            if (!lensJson.isNullOrEmpty() && lensAt > 0L) {
                val type = object : TypeToken<List<LensModelDto>>() {}.type
                val models = gson.fromJson<List<LensModelDto>>(lensJson, type)
                // An empty stored list leaves the memory cache null rather than empty.
                if (models.isNotEmpty()) {
                    lensModelsMemoryCache = models
                    lensModelsSnapshotAtMs = lensAt
                    Log.d(TAG, "📦 Restored ${models.size} lens models from disk snapshot (age=${System.currentTimeMillis() - lensAt}ms)")
                }
            }

            // Camera-models: same disk → RAM hydration, including the logo appearance of the snapshot.
            val cameraJson = prefs.getString(KEY_CAMERA_MODELS, null)
            val cameraAt = prefs.getLong(KEY_CAMERA_MODELS_AT, 0L)
            val cameraAppearance = prefs.getString(KEY_CAMERA_MODELS_APPEARANCE, null)
            if (!cameraJson.isNullOrEmpty() && cameraAt > 0L) {
                val type = object : TypeToken<List<CameraModelDto>>() {}.type
                val models = gson.fromJson<List<CameraModelDto>>(cameraJson, type)
                if (models.isNotEmpty()) {
                    cameraModelsMemoryCache = models
                    // The appearance is restored only together with its snapshot, so the cached
                    // list and its logo appearance always come from the same save.
                    cameraModelsLogoAppearanceCache = cameraAppearance
                    cameraModelsSnapshotAtMs = cameraAt
                    Log.d(TAG, "📦 Restored ${models.size} camera models from disk snapshot (age=${System.currentTimeMillis() - cameraAt}ms)")
                }
            }

            val labsJson = prefs.getString(KEY_LABS, null)
            if (!labsJson.isNullOrEmpty()) {
                val type = object : TypeToken<List<FilmModel>>() {}.type
                val cached = gson.fromJson<List<FilmModel>>(labsJson, type)
                _labs.value = cached
                Log.d(TAG, "📦 Restored ${cached.size} labs from cache")
            }

            val scannerJson = prefs.getString(KEY_SCANNER_MODELS, null)
            if (!scannerJson.isNullOrEmpty()) {
                val type = object : TypeToken<Map<String, ScannerModelInfo>>() {}.type
                val map = gson.fromJson<Map<String, ScannerModelInfo>>(scannerJson, type) ?: mapOf()
                // This merges into the map instead of replacing it; entries already present under
                // the same id are overwritten.
                scannerModelsById.putAll(map)
            }
            val scannerCatalogJson = prefs.getString(KEY_SCANNER_CATALOG, null)
            if (!scannerCatalogJson.isNullOrEmpty()) {
                val type = object : TypeToken<List<ScannerModelInfo>>() {}.type
                val cached = gson.fromJson<List<ScannerModelInfo>>(scannerCatalogJson, type) ?: emptyList()
                scannerCatalog = cached
            }
            // Read even when no catalog JSON is stored, so a timestamp can exist without a
            // restored catalog.
            scannerCatalogFetchedAtMs = prefs.getLong(KEY_SCANNER_CATALOG_AT, 0L)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to restore cache", e)
        }
    }

    /**
     * All changes go into one editor and are applied together. apply() writes to disk
     * asynchronously.
     */
    private fun saveCatalogSyncState(keys: CatalogSyncKeys, state: CatalogSyncState) {
        prefs.edit().apply {
            // The cursor is written or removed as a pair, so a stored half-cursor never results
            // from this save.
            if (state.cursorUpdatedAt != null && state.cursorId != null) {
                putString(keys.cursorUpdatedAt, state.cursorUpdatedAt)
                putString(keys.cursorId, state.cursorId)
            } else {
                remove(keys.cursorUpdatedAt)
                remove(keys.cursorId)
            }
            // A null version removes its key instead of leaving an older value behind.
            if (state.catalogVersion != null) putString(keys.catalogVersion, state.catalogVersion) else remove(keys.catalogVersion)
            if (state.sortVersion != null) putString(keys.sortVersion, state.sortVersion) else remove(keys.sortVersion)
        }.apply()
    }

    private fun saveMyOrdersCache(orders: List<MyOrderDto>) {
        try {
            // A serialization or write failure is only logged; callers are not told that the cache
            // is stale.
            prefs.edit().putString(myOrdersCacheKey(), gson.toJson(orders)).apply()
        } catch (e: Exception) {
            Log.e(TAG, "saveMyOrdersCache failed", e)
        }
    }

    private suspend fun searchCameraModelsPageRemote(
        query: String?,
        logoAppearance: String,
        cursor: String?,
        limit: Int
    ): CameraModelsListResponseDto {
        return try {
            api.searchCameraModelsPage(
                search = query,
                logoAppearance = logoAppearance,
                after = cursor,
                limit = limit
            )
        } catch (e: HttpException) {
            // Only a 401 gets one retry with the device authorization header; any other HTTP error
            // goes to the caller.
            if (e.code() != 401) throw e
            // With no device header available, the original 401 is rethrown.
            val deviceAuthorization = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.searchCameraModelsPage(
                search = query,
                logoAppearance = logoAppearance,
                after = cursor,
                limit = limit,
                deviceAuthorization = deviceAuthorization
            )
        }
    }

    private suspend fun searchLensModelsPageRemote(
        query: String?,
        cursor: String?,
        limit: Int
    ): LensModelsListResponseDto {
        // Read once before the try, so the first request and the retry send the same appearance.
        val themeName = getThemeName(context)
        return try {
            api.searchLensModelsPage(
                search = query,
                logoAppearance = themeName,
                after = cursor,
                limit = limit
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val deviceAuthorization = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.searchLensModelsPage(
                search = query,
                logoAppearance = themeName,
                after = cursor,
                limit = limit,
                deviceAuthorization = deviceAuthorization
            )
        }
    }

    /**
     * Matching goes from strongest to weakest key: the exact order item id, then the film model
     * id, then film info plus process, then the sole item. Any ambiguous step falls through, and
     * null means no unique match.
     */
    private fun selectMatchedOrderItem(roll: FilmRollEntity, order: OrderDto): OrderItemDto? {
        val items = order.items.orEmpty()
        if (items.isEmpty()) return null

        val itemId = roll.orderItemId?.trim().orEmpty()
        if (itemId.isNotEmpty()) {
            // An item id that matches nothing falls through to the weaker rules below.
            items.firstOrNull { it.id == itemId }?.let { return it }
        }

        val filmModelId = roll.modelId?.trim().orEmpty()
        if (filmModelId.isNotEmpty()) {
            val byModel = items.filter { it.filmModelId.orEmpty().trim() == filmModelId }
            // Two items with the same model id are ambiguous, so the next rule is tried.
            if (byModel.size == 1) return byModel.first()
        }

        val film = normalizeCompareText(roll.developmentFilmInfo)
        val process = normalizeCompareText(roll.developmentProcess)
        // Both fields must be non-empty. Otherwise blank text on a roll could match blank text on
        // an item.
        if (film.isNotEmpty() && process.isNotEmpty()) {
            val byMeta = items.filter {
                normalizeCompareText(it.filmInfo) == film &&
                    normalizeCompareText(it.process) == process
            }
            if (byMeta.size == 1) return byMeta.first()
        }

        if (items.size == 1) return items.first()
        return null
    }

}
