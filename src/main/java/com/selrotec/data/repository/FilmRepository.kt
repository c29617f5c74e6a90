package com.selrotec.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.ScannerModelInfo
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.SelrotecApi
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.ProManager
import com.google.gson.Gson
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.FrameCatalogRuntime
import unnamed.ServerConfigStore
import unnamed.SyncEngine

@Singleton
class FilmRepository @Inject constructor(
    private val api: SelrotecApi,
    private val filmRollDao: FilmRollDao,
    @ApplicationContext private val context: Context,
    private val gson: Gson,
    private val proManager: ProManager,
    private val apiBackendSettings: ApiBackendSettings,
    private val clientConfigStore: ServerConfigStore,
    private val deviceAuthManager: DeviceAuthManager,
    private val syncEngine: Lazy<SyncEngine>
) {

    private var cameraModelsLogoAppearanceCache: String? = null

    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    @Volatile
    private var cameraModelsSnapshotAtMs: Long = 0L

    private val _filmModels = MutableStateFlow<List<FilmModel>>(emptyList())
    val filmModels: StateFlow<List<FilmModel>> = _filmModels
    private var filmModelsBrowseCursor: String? = null
    private var filmModelsBrowseHasMore: Boolean = false
    private var labsBrowseCursor: String? = null
    private var labsBrowseHasMore: Boolean = false

    private val _labs = MutableStateFlow<List<Lab>>(emptyList())
    val labs: StateFlow<List<Lab>> = _labs

    private val _frameFormatMasterSizesByDisplayFormat = MutableStateFlow<Map<String, Any?>>(emptyMap())
    val frameFormatMasterSizesByDisplayFormat: StateFlow<Map<String, Any?>> =
        _frameFormatMasterSizesByDisplayFormat
    /**
     * Concurrent sets because roll ids are added and checked from several coroutines; one records
     * finished fetches, the other fetches in progress.
     */
    private val fetchedFrameCatalogRollIds = ConcurrentHashMap.newKeySet<String>()
    private val frameFormatCatalogInflightRollIds = ConcurrentHashMap.newKeySet<String>()
    private val frameCatalogRuntime = FrameCatalogRuntime()

    /**
     * Namespaced by backend so catalogs, sync cursors and timestamps cached for one backend are
     * never read back while another is selected.
     */
    private val prefs = context.getSharedPreferences(
        "selrotec_data_cache_${apiBackendSettings.backendNamespace()}",
        Context.MODE_PRIVATE
    )

    /**
     * No namespace in this name, so this file is shared by every backend.
     */
    private val uiPrefs = context.getSharedPreferences("selrotec_data_cache", Context.MODE_PRIVATE)

    private val KEY_LENS_MODELS = "cached_lens_models_payload_v1"
    private val KEY_LENS_MODELS_AT = "cached_lens_models_fetched_at"
    private val KEY_FILM_MODELS = "cached_film_models_v2"
    private val KEY_LABS = "cached_labs"
    private val KEY_SCANNER_MODELS = "cached_scanner_models"
    private val KEY_SCANNER_CATALOG = "cached_scanner_models_catalog"
    private val KEY_SCANNER_CATALOG_AT = "cached_scanner_models_catalog_at"
    /**
     * 5 × 60,000 ms = 300,000 ms, five minutes.
     */
    private val SCANNER_CATALOG_REFRESH_INTERVAL_MS = 5L * 60_000L
    private var scannerCatalog: List<ScannerModelInfo> = emptyList()
    private val KEY_CAMERA_MODELS = "cached_camera_models_payload_v1"
    private val KEY_CAMERA_MODELS_AT = "cached_camera_models_fetched_at"
    private val KEY_CAMERA_MODELS_APPEARANCE = "cached_camera_models_logo_appearance"
    /**
     * The first page is kept small; later pages use CATALOG_NEXT_PAGE_LIMIT (200).
     */
    private val CATALOG_FIRST_PAGE_LIMIT = 50
    private val CATALOG_NEXT_PAGE_LIMIT = 200
    /**
     * Each catalog keeps its own cursor and version keys so syncing one never moves another's
     * position.
     */
    private val FILM_SYNC_KEYS = CatalogSyncKeys(
        cursorUpdatedAt = "cached_film_models_sync_cursor_updated_at",
        cursorId = "cached_film_models_sync_cursor_id",
        catalogVersion = "cached_film_models_catalog_version",
        legacySortVersion = "cached_film_models_sort_version"
    )
    private val CAMERA_SYNC_KEYS = CatalogSyncKeys(
        cursorUpdatedAt = "cached_camera_models_sync_cursor_updated_at",
        cursorId = "cached_camera_models_sync_cursor_id",
        catalogVersion = "cached_camera_models_catalog_version",
        legacySortVersion = "cached_camera_models_sort_version"
    )
    private val LABS_SYNC_KEYS = CatalogSyncKeys(
        cursorUpdatedAt = "cached_labs_sync_cursor_updated_at",
        cursorId = "cached_labs_sync_cursor_id",
        catalogVersion = "cached_labs_catalog_version",
        legacySortVersion = "cached_labs_sort_version"
    )
    private val LENS_SYNC_KEYS = CatalogSyncKeys(
        cursorUpdatedAt = "cached_lens_models_sync_cursor_updated_at",
        cursorId = "cached_lens_models_sync_cursor_id",
        catalogVersion = "cached_lens_models_catalog_version",
        legacySortVersion = "cached_lens_models_sort_version"
    )
    private val scannerModelsById = ConcurrentHashMap<String, ScannerModelInfo>()
    private val KEY_ROLL_SORT_ORDER = "roll_sort_order"
    private val KEY_FRAME_FORMAT_SLICE_VERSION = "cached_frame_format_slice_version"
    private val LENS_MODELS_FULL_PAGE_LIMIT = 200
    /**
     * With 200 per page this caps a full lens fetch at 10,000 models.
     */
    private val LENS_MODELS_FULL_MAX_PAGES = 50
    /**
     * Cover recovery runs at most once per 3 s for each kind, tracked by the timestamps below.
     */
    private val FILM_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS = 3_000L
    private val CAMERA_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS = 3_000L
    private var lastCameraCoverRecoveryAtMs: Long = 0L
    private var lastFilmModelCoverRecoveryAtMs: Long = 0L

    @Volatile
    private var lensModelsMemoryCache: List<LensModelDto>? = null

    @Volatile
    private var lensModelsSnapshotAtMs: Long = 0L

    private var scannerCatalogFetchedAtMs: Long = 0L
    private val KEY_MY_ORDERS_CACHE = "cached_my_orders_dto_v1"

    /**
     * Initializers and this block run in declaration order, so restoreCache can only rely on
     * properties declared above this point.
     */
    init {
        restoreCache()
    }

    private val MAX_CATALOG_SYNC_PAGES = 50

    private fun CameraModelDto.withAbsoluteUrls(): CameraModelDto {
        // Entries that cannot be made absolute are dropped, and an all-dropped list becomes null
        // rather than empty.
        val coverUrls = this.coverUrls
            ?.mapNotNull { it.toAbsoluteUrl() }
            ?.takeIf { it.isNotEmpty() }
        return copy(
            coverUrl = coverUrl.toAbsoluteUrl(),
            coverUrls = coverUrls,
            brandLogoUrl = brandLogoUrl.toAbsoluteUrl(),
            brandLogoUrlLight = brandLogoUrlLight.toAbsoluteUrl(),
            brandLogoUrlDark = brandLogoUrlDark.toAbsoluteUrl()
        )
    }

    private fun applyCameraModelsSnapshot(
        cameraModelsMemoryCache: List<CameraModelDto>,
        logoAppearance: String
    ) {
        // One timestamp is used for memory and storage so both agree on the snapshot age.
        val now = System.currentTimeMillis()
        this.cameraModelsMemoryCache = cameraModelsMemoryCache
        cameraModelsLogoAppearanceCache = logoAppearance
        cameraModelsSnapshotAtMs = now
        // The in-memory snapshot is set first, so a failed serialization or write leaves memory
        // current and only the stored copy stale.
        runCatching {
            prefs.edit()
                .putString(KEY_CAMERA_MODELS, gson.toJson(cameraModelsMemoryCache))
                .putLong(KEY_CAMERA_MODELS_AT, now)
                .putString(KEY_CAMERA_MODELS_APPEARANCE, logoAppearance)
                .apply()
        }
    }

    private fun applyLensModelsSnapshot(lensModelsMemoryCache: List<LensModelDto>) {
        val now = System.currentTimeMillis()
        this.lensModelsMemoryCache = lensModelsMemoryCache
        lensModelsSnapshotAtMs = now
        runCatching {
            prefs.edit()
                .putString(KEY_LENS_MODELS, gson.toJson(lensModelsMemoryCache))
                .putLong(KEY_LENS_MODELS_AT, now)
                .apply()
        }
    }

    private fun applySingleCameraModelToCache(model: CameraModelDto): Boolean {
        // Returns false without building a list when the camera catalog was never loaded, so a
        // single model never stands in for the full catalog.
        val current = cameraModelsMemoryCache ?: return false
        val index = current.indexOfFirst { it.id == model.id }
        val previous = current.getOrNull(index)
        // Fields the server left null keep their previously cached values. With no cached match,
        // index is -1, previous is null and the model is used as sent.
        val merged = model.copy(
            serverDisplayBrand = model.serverDisplayBrand ?: previous?.serverDisplayBrand,
            serverDisplayName = model.serverDisplayName ?: previous?.serverDisplayName,
            catalogSortKey = model.catalogSortKey ?: previous?.catalogSortKey,
            sectionKey = model.sectionKey ?: previous?.sectionKey,
            sortVersion = model.sortVersion ?: previous?.sortVersion
        )
        // Works on a copy so the list already handed out is never mutated in place.
        val updated = if (index >= 0) {
            current.toMutableList().apply { set(index, merged) }
        } else {
            current + merged
        }
        // Persist only when the logo appearance of the cached list is known;
        // otherwise just update the in-memory list.
        val appearance = cameraModelsLogoAppearanceCache
        if (appearance != null) applyCameraModelsSnapshot(updated, appearance)
        else cameraModelsMemoryCache = updated
        return true
    }

    /**
     * Unlike the camera path, this always returns true and inserts even when the list is still
     * empty.
     */
    private fun applySingleFilmModelToCache(model: FilmModel): Boolean {
        val current = _filmModels.value
        val index = current.indexOfFirst { it.id == model.id }
        val previous = current.getOrNull(index)
        val merged = model.copy(
            serverDisplayBrand = model.serverDisplayBrand ?: previous?.serverDisplayBrand,
            serverDisplayName = model.serverDisplayName ?: previous?.serverDisplayName,
            catalogSortKey = model.catalogSortKey ?: previous?.catalogSortKey,
            sectionKey = model.sectionKey ?: previous?.sectionKey,
            sortVersion = model.sortVersion ?: previous?.sortVersion
        )
        val updated = if (index >= 0) {
            current.toMutableList().apply { set(index, merged) }
        } else {
            current + merged
        }
        _filmModels.value = updated
        prefs.edit().putString(KEY_FILM_MODELS, gson.toJson(updated)).apply()
        return true
    }

    /**
     * The incoming lab replaces the cached entry whole; no fields are carried over from the old
     * one.
     */
    private fun applySingleLabToCache(lab: Lab) {
        val current = _labs.value
        val index = current.indexOfFirst { it.id == lab.id }
        val updated = if (index >= 0) {
            current.toMutableList().apply { set(index, lab) }
        } else {
            current + lab
        }
        _labs.value = updated
        runCatching {
            prefs.edit().putString(KEY_LABS, gson.toJson(updated)).apply()
        }
    }

}
