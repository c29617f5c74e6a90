/*
 * Keeps the film, camera, lens, lab, scanner and frame-format catalogs in memory and in
 * SharedPreferences, and binds local film rolls to development orders fetched from the server.
 * Catalogs are restored from disk during construction, then brought up to date by a shared
 * delta-sync loop. That loop pages from a stored cursor and switches to a full fetch when the
 * server asks for one. Camera and lens requests retry once with a device Bearer header after an
 * HTTP 401. Order results from creating, refreshing, batch refreshing and tracking all go through
 * one method, which picks the matching order line, roll slot, return-photo link and secret. That
 * method writes the roll and, when a cloud-synced roll changed, marks it PENDING_PUSH and asks the
 * sync engine to run.
 */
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
import android.util.Log
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.BindRollCanonicalRequest
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.OrderRollUuidSingleResponse
import com.selrotec.data.model.RollCanonicalBatchItemDto
import com.selrotec.data.model.isAddonServiceOrderLine
import com.selrotec.data.remote.auth.isLegalOkHttpHeaderValue
import com.selrotec.data.remote.auth.sanitizeBearerTokenCandidate
import com.selrotec.data.model.CameraModelsDeltaResponseDto
import com.selrotec.data.model.CameraModelsListResponseDto
import com.selrotec.data.model.LensModelsListResponseDto
import retrofit2.HttpException
import com.selrotec.data.model.FilmModelSampleImageDto
import com.selrotec.data.model.LensModelsDeltaResponseDto
import com.google.gson.JsonParser
import unnamed.AppRuntimeService
import unnamed.CatalogPaging
import unnamed.SelrotecUtils
import unnamed.SelrotecUtils3
import unnamed.PhotoImportUtils
import com.selrotec.data.model.FrameFormatOptionsCatalogDto
import com.selrotec.data.model.MyOrderDto
import com.google.gson.reflect.TypeToken
import com.selrotec.data.model.CatalogDeltaPage
import unnamed.StringFormatter
import com.selrotec.data.model.RollCanonicalRollDto
import unnamed.CloudPhotoSync
import com.selrotec.data.model.OrderRollUuidBatchItem
import com.selrotec.data.model.OrderRollUuidBatchRequest
import com.selrotec.data.model.Photo
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DebugLog
import unnamed.OrphanCleanupResult
import com.selrotec.data.remote.CreateOrderItemPayload
import com.selrotec.data.remote.CreateOrderRequest
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.flow.first
import com.google.gson.JsonParseException
import java.io.IOException
import kotlinx.coroutines.flow.asStateFlow
import unnamed.AppUtils
import com.selrotec.data.model.FilmModelsListResponseDto
import com.selrotec.data.model.LabSpuByProcessDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.LabsListResponseDto
import unnamed.LensCursorParser
import unnamed.LensModelsLocalCursor
import unnamed.Flow2
import com.selrotec.data.remote.RegisterPushRequest
import com.selrotec.data.remote.TrackingRequest
import unnamed.ThemeUtils
import java.util.concurrent.CancellationException

/**
 * Hilt keeps a single instance. The SyncEngine arrives as a dagger Lazy, so it is only built on
 * the first get() call, which happens when a roll is written or a sync is requested.
 */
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

    /**
     * Logo appearance (theme name) that the cached camera list was fetched with. It stays null
     * until a snapshot is applied or restored, and applySingleCameraModelToCache only persists to
     * disk while it is known.
     */
    private var cameraModelsLogoAppearanceCache: String? = null

    @Volatile
    private var cameraModelsMemoryCache: List<CameraModelDto>? = null

    /**
     * Time the current camera snapshot was applied. fetchCameraModelsPage serves a local cursor
     * only when the time carried in that cursor equals this value, so every new snapshot turns
     * older local cursors into first-page requests.
     */
    @Volatile
    private var cameraModelsSnapshotAtMs: Long = 0L

    /**
     * Film catalog exposed to the UI. It is replaced whole by fetchFilmModels, browse-page merges
     * and single-model updates, and each of these also writes the list to KEY_FILM_MODELS.
     */
    private val _filmModels = MutableStateFlow<List<FilmModel>>(emptyList())
    val filmModels: StateFlow<List<FilmModel>> = _filmModels
    /**
     * Browse paging state for film models and labs. A null cursor ends paging: the load*NextPage
     * methods return success without a request. hasMore is true only when the server said so and
     * also sent a cursor.
     */
    private var filmModelsBrowseCursor: String? = null
    private var filmModelsBrowseHasMore: Boolean = false
    private var labsBrowseCursor: String? = null
    private var labsBrowseHasMore: Boolean = false

    private val _labs = MutableStateFlow<List<Lab>>(emptyList())
    val labs: StateFlow<List<Lab>> = _labs

    /**
     * Maps a display format name to its ordered size list. A full catalog fetch replaces the map,
     * while per-roll slices merge into it. The frame grid and layout resolvers read it when they
     * match a master size key.
     */
    private val _frameFormatMasterSizesByDisplayFormat = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val frameFormatMasterSizesByDisplayFormat: StateFlow<Map<String, List<String>>> =
        _frameFormatMasterSizesByDisplayFormat
    /**
     * Roll ids whose frame-format slice has been fetched, or whose cuts and grid already resolved.
     * invalidateFrameFormatCatalogSliceCache removes an id so the next contact-sheet call fetches
     * again.
     */
    private val fetchedFrameCatalogRollIds = ConcurrentHashMap.newKeySet<String>()
    /**
     * Rolls with a slice request in progress. add() returning false means another call already
     * holds the slot, so concurrent calls for one roll send a single request.
     */
    private val frameFormatCatalogInflightRollIds = ConcurrentHashMap.newKeySet<String>()
    private val frameCatalogRuntime = FrameCatalogRuntime()

    /**
     * Catalog snapshots, sync cursors and the order cache live in a file named after the backend
     * namespace, so data from different backends is never mixed.
     */
    private val prefs = context.getSharedPreferences(
        "selrotec_data_cache_${apiBackendSettings.backendNamespace()}",
        Context.MODE_PRIVATE
    )

    /**
     * Not namespaced by backend, so the roll sort order it holds is the same whichever backend is
     * active.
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
     * 5 × 60,000 = 300,000 ms, so the scanner catalog counts as stale five minutes after it was
     * fetched.
     */
    private val SCANNER_CATALOG_REFRESH_INTERVAL_MS = 5L * 60_000L
    private var scannerCatalog: List<ScannerModelInfo> = emptyList()
    private val KEY_CAMERA_MODELS = "cached_camera_models_payload_v1"
    private val KEY_CAMERA_MODELS_AT = "cached_camera_models_fetched_at"
    private val KEY_CAMERA_MODELS_APPEARANCE = "cached_camera_models_logo_appearance"
    /**
     * Browse paging asks for 50 items on the first page and 200 on each later page.
     */
    private val CATALOG_FIRST_PAGE_LIMIT = 50
    private val CATALOG_NEXT_PAGE_LIMIT = 200
    /**
     * Each catalog has its own four preference keys, so the film, camera, lab and lens cursors and
     * versions are stored and reset independently.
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
    /**
     * Single scanner models fetched by id. The whole map is re-serialized to KEY_SCANNER_MODELS on
     * every change and restored in restoreCache.
     */
    private val scannerModelsById = ConcurrentHashMap<String, ScannerModelInfo>()
    private val KEY_ROLL_SORT_ORDER = "roll_sort_order"
    private val KEY_FRAME_FORMAT_SLICE_VERSION = "cached_frame_format_slice_version"
    /**
     * A full lens fetch reads at most 50 pages of 200 items, so at most 10,000 lens models.
     */
    private val LENS_MODELS_FULL_PAGE_LIMIT = 200
    private val LENS_MODELS_FULL_MAX_PAGES = 50
    /**
     * Cover recovery runs at most once per 3,000 ms per catalog type. The timestamp is shared by
     * all ids, so a second recovery for any other model inside that window returns null.
     */
    private val FILM_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS = 3_000L
    private val CAMERA_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS = 3_000L
    private var lastCameraCoverRecoveryAtMs: Long = 0L
    private var lastFilmModelCoverRecoveryAtMs: Long = 0L

    @Volatile
    private var lensModelsMemoryCache: List<LensModelDto>? = null

    @Volatile
    private var lensModelsSnapshotAtMs: Long = 0L

    /**
     * A value of 0 means never fetched, and scannerCatalogNeedsRefresh then reports true.
     */
    private var scannerCatalogFetchedAtMs: Long = 0L
    private val KEY_MY_ORDERS_CACHE = "cached_my_orders_dto_v1"

    /**
     * Kotlin runs property initialisers and init blocks in declaration order. restoreCache needs
     * prefs, the keys and the cache fields declared above. A field declared below with an
     * initialiser would overwrite whatever restoreCache set.
     */
    init {
        restoreCache()
    }

    /**
     * Limits one syncCatalogDelta run to 50 delta requests. The cursor reached is then saved, so
     * the next run continues from there.
     */
    private val MAX_CATALOG_SYNC_PAGES = 50

    /**
     * Rewrites relative asset paths through toAbsoluteUrl. Blank cover entries are dropped, and a
     * cover list that ends up empty becomes null rather than an empty list.
     */
    private fun CameraModelDto.withAbsoluteUrls(): CameraModelDto {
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

    /**
     * Memory, logo appearance and timestamp are set first, then the snapshot goes to disk.
     * runCatching keeps a serialization or editor failure from undoing the in-memory update. The
     * new timestamp invalidates existing local camera cursors.
     */
    private fun applyCameraModelsSnapshot(
        cameraModelsMemoryCache: List<CameraModelDto>,
        logoAppearance: String
    ) {
        val now = System.currentTimeMillis()
        this.cameraModelsMemoryCache = cameraModelsMemoryCache
        cameraModelsLogoAppearanceCache = logoAppearance
        cameraModelsSnapshotAtMs = now
        runCatching {
            prefs.edit()
                .putString(KEY_CAMERA_MODELS, gson.toJson(cameraModelsMemoryCache))
                .putLong(KEY_CAMERA_MODELS_AT, now)
                .putString(KEY_CAMERA_MODELS_APPEARANCE, logoAppearance)
                .apply()
        }
    }

    /**
     * Same write order as the camera snapshot, without a logo appearance. Callers only pass
     * non-empty lists, so the disk snapshot always holds at least one lens.
     */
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

    /**
     * Returns false when no camera list is loaded, so a single fetched model never becomes a
     * one-item catalog. Server fields that the single-model endpoint leaves null keep their
     * previous values: a cached sectionKey "C" with a fetched null stays "C".
     */
    private fun applySingleCameraModelToCache(model: CameraModelDto): Boolean {
        val current = cameraModelsMemoryCache ?: return false
        val index = current.indexOfFirst { it.id == model.id }
        val previous = current.getOrNull(index)
        val merged = model.copy(
            serverDisplayBrand = model.serverDisplayBrand ?: previous?.serverDisplayBrand,
            serverDisplayName = model.serverDisplayName ?: previous?.serverDisplayName,
            catalogSortKey = model.catalogSortKey ?: previous?.catalogSortKey,
            sectionKey = model.sectionKey ?: previous?.sectionKey,
            sortVersion = model.sortVersion ?: previous?.sortVersion
        )
        // indexOfFirst gives -1 for an unknown id; getOrNull(-1) then yields null, so the model is
        // appended with nothing to inherit.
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
     * Unlike the camera version, this works on an empty list too (the model is appended) and
     * always returns true. The same null-inheritance rule keeps server sort and display fields
     * from the previous entry.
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
     * The fetched lab replaces the cached one wholesale, with no field merging, or is appended
     * when its id is new.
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



    /**
     * Builds an order from the single-roll UUID response, taking the roll's stored values wherever
     * the response has none. The id becomes orderUuid, or the roll's orderUuid, or the roll id
     * when the response value is blank. Status falls back to the roll's status and then to a fixed
     * default text. Items stay null, so later matching treats the order as having no lines.
     */
    private fun buildOrderFromUuidSingle(roll: FilmRollEntity, resp: OrderRollUuidSingleResponse): OrderDto {
        val rd = resp.roll
        return OrderDto(
            resp.orderUuid.ifBlank { roll.orderUuid ?: roll.id },
            resp.orderUuid,
            rd.status ?: roll.orderStatus ?: "已下单",
            rd.rawStatus ?: roll.rawStatus,
            roll.secret,
            null,
            rd.returnPhotosUrl,
            rd.trackingNumber,
            null,
            rd.logisticsReturnStatus,
            null,
            rd.orderNumber ?: roll.orderNumber,
            rd.returnPhotos,
            null,
            null,
            null,
        )
    }

    /**
     * Returns null without a request when the order has no items or no non-blank secret can be
     * found. Request failures are logged and also return null, so updateFilmRollWithOrder carries
     * on with index- and URL-based resolution.
     */
    private suspend fun bindCanonicalIfNeeded(
        roll: FilmRollEntity,
        order: OrderDto,
        matchedItem: OrderItemDto?,
        rollIndex: Int?,
    ): RollCanonicalBatchItemDto? {
        // 中文注释：懒绑定优先用订单行 secret_keys 中该槽位（rollIndex）的同步密钥，缺失时回退到 roll.secret。
        if (order.items.isNullOrEmpty()) return null
        // With rollIndex 1 and secretKeys [" a ", "b"], syncKey is "b". An out-of-range index, a
        // blank key or a null rollIndex gives null here.
        val syncKey =
            rollIndex?.let { idx ->
                matchedItem
                    ?.secretKeys
                    ?.getOrNull(idx)
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
        val secret = (syncKey ?: roll.secret)?.trim().orEmpty()
        if (secret.isEmpty()) return null
        return try {
            // The line id prefers the roll's stored orderItemId over the matched line, so an
            // earlier binding is kept when the heuristics pick a different line.
            val resp = api.bindRollCanonical(
                BindRollCanonicalRequest(
                    rollUuid = roll.id,
                    secret = secret,
                    lineId = roll.orderItemId?.takeIf { it.isNotBlank() } ?: matchedItem?.id,
                    rollIndex = rollIndex,
                    modelId = roll.modelId?.takeIf { it.isNotBlank() },
                    developmentFilmInfo = roll.developmentFilmInfo?.takeIf { it.isNotBlank() },
                    developmentProcess = roll.developmentProcess?.takeIf { it.isNotBlank() },
                )
            )
            RollCanonicalBatchItemDto(binding = resp.binding, roll = resp.roll)
        } catch (e: Exception) {
            Log.d(
                TAG,
                "ℹ️ [OrderCanonical] lazy bind failed rollId=${roll.id} rollIndex=$rollIndex: ${e.message}",
            )
            null
        }
    }

    /** 由非加购行列表按各行 rollCount 依次为每卷分配 (line_id, slot_idx)；slot_idx 为该行内的槽位序号。*/
    private fun buildRollSlotAssignments(
        allRollIds: List<String>,
        items: List<OrderItemDto>?,
    ): Map<String, Pair<String, Int>> {
        // With roll ids [A, B, C] and photo lines L1 (rollCount 2) and L2 (rollCount 1), the
        // result is A→(L1,0), B→(L1,1), C→(L2,0). Add-on service lines take no slots.
        if (items.isNullOrEmpty() || allRollIds.isEmpty()) return emptyMap()
        val addon = items.filter { it.isAddonServiceOrderLine() }
        val photoLines = items.filter { !it.isAddonServiceOrderLine() }
        if (photoLines.isEmpty()) return emptyMap()
        val out = LinkedHashMap<String, Pair<String, Int>>(allRollIds.size)
        var k = 0
        for (line in photoLines) {
            // A line reporting rollCount 0 or less still takes one slot.
            val rc = line.rollCount.coerceAtLeast(1)
            repeat(rc) {
                // repeat is inline, so this return leaves the whole function. Roll ids beyond the
                // total slot count get no entry.
                if (k >= allRollIds.size) return out
                val uuid = allRollIds[k]
                // A blank id still uses up its slot, so the rolls after it keep their positions.
                if (uuid.isNotBlank()) {
                    out[uuid] = line.id to it
                }
                k++
            }
        }
        return out
    }

    /** 清除并重新获取会话令牌，生成 Bearer 授权头；获取失败或令牌不是合法请求头值时返回 null。*/
    private suspend fun cameraModelsDeviceAuthorizationHeader(): String? {
        // The session token is cleared before ensureSessionToken is called. Any exception from
        // either call becomes null through runCatching.
        val raw =
            runCatching { deviceAuthManager.clearSessionToken(); deviceAuthManager.ensureSessionToken() }.getOrNull()
        // A token that fails sanitizing or is not a legal OkHttp header value yields null, and
        // each 401 handler then rethrows its original HttpException.
        val safe = sanitizeBearerTokenCandidate(raw)?.takeIf { isLegalOkHttpHeaderValue(it) } ?: return null
        return "Bearer $safe"
    }

    /**
     * 按展示名称去重：只保留每个 [ScannerModelInfo.name] 首次出现的条目。
     */
    private fun dedupeScannerModelsByDisplayName(list: List<ScannerModelInfo>): List<ScannerModelInfo> {
        // For names [A, A, B] the result holds the first A and the B, in input order.
        val seen = mutableSetOf<String>()
        val out = ArrayList<ScannerModelInfo>(list.size)
        for (m in list) {
            if (seen.add(m.name)) out.add(m)
        }
        return out
    }

    /** 按同一订单行（orderItemId）下各卷的排序推算当前卷的槽位序号；超出 rollCount 时返回 null。*/
    private suspend fun deriveRollIndexBySiblings(
        roll: FilmRollEntity,
        matchedItem: OrderItemDto?,
    ): Int? {
        // Without a matched line, or when its id is blank, there is no slot to derive.
        if (matchedItem == null) return null
        val itemId = matchedItem.id.takeIf { it.isNotBlank() } ?: return null
        val rc = matchedItem.rollCount.coerceAtLeast(1)
        // A line with rollCount 1 (or less) always gives slot 0, without reading the database.
        if (rc <= 1) return 0
        // Every stored roll on the same trimmed orderItemId is ranked with the comparator pair.
        // For rollCount 3 and ranked siblings [r1, r2, r3], roll r2 gets 1.
        val seq =
            filmRollDao.getAllFilmRollsOnce()
                .filter { (it.orderItemId?.trim().orEmpty()) == itemId }
                .sortedWith(
                    DeriveRollIndexThenByIdComparator(DeriveRollIndexCreatedAtComparator()),
                )
        val idx = seq.indexOfFirst { it.id == roll.id }
        // A fourth sibling would rank 3, which is not below rollCount 3, so it gets null rather
        // than a slot that does not exist.
        return if (idx >= 0 && idx < rc) idx else null
    }




    /**
     * Follows nextCursor until hasMore is false, the cursor is blank or 50 pages have been read.
     * Exceptions from any page propagate, and pages already read are then dropped.
     */
    private suspend fun fetchAllLensModelsRemote(): List<LensModelDto> {
        val out = mutableListOf<LensModelDto>()
        var cursor: String? = null
        for (page in 0 until LENS_MODELS_FULL_MAX_PAGES) {
            val dto = getLensModelsPageRemote(
                cursor = cursor,
                limit = LENS_MODELS_FULL_PAGE_LIMIT,
            )
            out.addAll(dto.items)
            val next = dto.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            if (!dto.hasMore || next == null) break
            cursor = next
        }
        return out
    }

    // On 401 the request is retried once with the device authorization header, if one is available.
    private suspend fun fetchCameraModelRemote(
        cameraModelId: String,
        logoAppearance: String,
    ): CameraModelDto {
        // Only a 401 is retried, and only once. A second failure, or any other status, reaches the
        // caller.
        return try {
            api.getCameraModel(cameraModelId, logoAppearance)
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModel(
                cameraModelId = cameraModelId,
                logoAppearance = logoAppearance,
                authorization = device,
            )
        }
    }

    /**
     * Sends the stored cursor pair and the client catalog and sort versions. All four are null
     * when nothing has been saved for the camera keys.
     */
    private suspend fun fetchCameraModelsDeltaRemote(
        logoAppearance: String,
        syncState: CatalogSyncState,
    ): CameraModelsDeltaResponseDto {
        return try {
            api.getCameraModelsDelta(
                logoAppearance = logoAppearance,
                cursorUpdatedAt = syncState.cursorUpdatedAt,
                cursorId = syncState.cursorId,
                clientCatalogVersion = syncState.catalogVersion,
                clientSortVersion = syncState.sortVersion,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModelsDelta(
                logoAppearance = logoAppearance,
                cursorUpdatedAt = syncState.cursorUpdatedAt,
                cursorId = syncState.cursorId,
                clientCatalogVersion = syncState.catalogVersion,
                clientSortVersion = syncState.sortVersion,
                authorization = device,
            )
        }
    }

    /**
     * The page request gets the same single 401 retry with the device header, with identical
     * cursor and limit.
     */
    private suspend fun fetchCameraModelsPageRemote(
        logoAppearance: String,
        cursor: String?,
        limit: Int,
    ): CameraModelsListResponseDto {
        return try {
            api.getCameraModelsPage(
                logoAppearance = logoAppearance,
                limit = limit,
                cursor = cursor,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModelsPage(
                logoAppearance = logoAppearance,
                limit = limit,
                cursor = cursor,
                authorization = device,
            )
        }
    }

    /**
     * Full camera list for syncCatalogDelta's fullSyncRequired branch, with the same 401 retry.
     */
    private suspend fun fetchCameraModelsRemote(logoAppearance: String): List<CameraModelDto> {
        return try {
            api.getCameraModels(logoAppearance = logoAppearance)
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val device = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getCameraModels(
                logoAppearance = logoAppearance,
                authorization = device,
            )
        }
    }

    private fun filmModelsWithAbsoluteUrls(models: List<FilmModel>): List<FilmModel> {
        return models.map { it.withAbsoluteUrls() }
    }





    /**
     * The theme name is read once, so the first request and the retry ask for the same logo
     * appearance.
     */
    private suspend fun getLensModelsPageRemote(cursor: String?, limit: Int): LensModelsListResponseDto {
        val theme = SelrotecUtils3.getThemeName(context)
        return try {
            api.getLensModelsPage(
                logoAppearance = theme,
                cursor = cursor,
                limit = limit,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val deviceAuth = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getLensModelsPage(
                logoAppearance = theme,
                cursor = cursor,
                limit = limit,
                authorization = deviceAuth,
            )
        }
    }

    /**
     * Unlike the lens page request, the delta request sends no logo appearance, only the cursor
     * and version markers.
     */
    private suspend fun fetchLensModelsDeltaRemote(state: CatalogSyncState): LensModelsDeltaResponseDto {
        return try {
            api.getLensModelsDelta(
                cursorUpdatedAt = state.cursorUpdatedAt,
                cursorId = state.cursorId,
                clientCatalogVersion = state.catalogVersion,
                clientSortVersion = state.sortVersion,
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val deviceAuth = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.getLensModelsDelta(
                cursorUpdatedAt = state.cursorUpdatedAt,
                cursorId = state.cursorId,
                clientCatalogVersion = state.catalogVersion,
                clientSortVersion = state.sortVersion,
                authorization = deviceAuth,
            )
        }
    }

    /**
     * Pages the in-memory snapshot through CatalogPaging. fetchCameraModelsPage compares the time
     * parsed from the resulting local cursor with cameraModelsSnapshotAtMs.
     */
    private fun localCameraPage(snapshot: List<CameraModelDto>, fetchedAtMs: Long, offset: Int, limit: Int): CameraModelsListResponseDto {
        val result = CatalogPaging.paginate(snapshot, fetchedAtMs, offset, limit)
        return CameraModelsListResponseDto(result.items, result.nextCursor, result.hasMore)
    }

    /**
     * Lens counterpart of localCameraPage; the matching cursor is parsed by LensCursorParser in
     * fetchLensModelsPage.
     */
    private fun localLensPage(snapshot: List<LensModelDto>, fetchedAtMs: Long, offset: Int, limit: Int): LensModelsListResponseDto {
        val result = CatalogPaging.paginate(snapshot, fetchedAtMs, offset, limit)
        return LensModelsListResponseDto(result.items, result.nextCursor, result.hasMore)
    }

    /**
     * An empty page returns early, leaving the flow and the disk copy untouched. Items merge by id
     * with no deletions, so entries not on this page stay in the list.
     */
    private fun mergeFilmModelsBrowsePage(items: List<FilmModel>) {
        if (items.isEmpty()) return
        val merged = AppRuntimeService.mergeBrowseItems(_filmModels.value, items, emptyList()) { it.id }
        _filmModels.value = merged
        runCatching { prefs.edit().putString(KEY_FILM_MODELS, gson.toJson(merged)).apply() }
    }

    /**
     * Same merge for labs: by id, no deletions, persisted under KEY_LABS.
     */
    private fun mergeLabsBrowsePage(items: List<Lab>) {
        if (items.isEmpty()) return
        val merged = AppRuntimeService.mergeBrowseItems(_labs.value, items, emptyList()) { it.id }
        _labs.value = merged
        runCatching { prefs.edit().putString(KEY_LABS, gson.toJson(merged)).apply() }
    }

    /**
     * With base {"135": ["24x36"]} and delta {"135": ["24x36", "18x24"], "120": ["6x6"]}, the
     * result is {"135": ["24x36", "18x24"], "120": ["6x6"]}. Keys found only in base are kept.
     */
    private fun mergeSizesByDisplayFormatMaps(
        base: Map<String, List<String>>,
        delta: Map<String, List<String>>,
    ): Map<String, List<String>> {
        if (delta.isEmpty()) return base
        val out = base.toMutableMap()
        for ((key, value) in delta) {
            val prev = out[key].orEmpty()
            out[key] = mergeStringListsPreservingOrder(prev, value)
        }
        return out
    }

    /**
     * When either list is empty the other is returned as is, untrimmed. Otherwise entries are
     * trimmed, blanks dropped and duplicates removed in first-seen order: [" x", "y"] and ["y",
     * "z"] give ["x", "y", "z"].
     */
    private fun mergeStringListsPreservingOrder(a: List<String>, b: List<String>): List<String> {
        if (a.isEmpty()) return b
        if (b.isEmpty()) return a
        val out = LinkedHashSet<String>()
        for (x in a) if (x.isNotBlank()) out.add(x.trim())
        for (y in b) if (y.isNotBlank()) out.add(y.trim())
        return out.toList()
    }

    /**
     * One fixed key. It lives in the backend-namespaced prefs, so each backend keeps its own order
     * cache.
     */
    private fun myOrdersCacheKey(): String {

        return KEY_MY_ORDERS_CACHE

    }

    /**
     * Removes all whitespace and lowercases, so " Kodak  Gold 200" becomes "kodakgold200". Null or
     * blank gives "", which selectMatchedOrderItem treats as no data.
     */
    private fun normalizeCompareText(value: String?): String {
        if (value.isNullOrBlank()) return ""
        return value.trim().replace("\\s+".toRegex(), "").lowercase()
    }

    /**
     * True when the model lacks both name and brand, has no cover at all, or lacks frame formats
     * or process. Any one of these triggers a single-model fetch.
     */
    private fun filmModelNeedsAtomicNetworkRefresh(model: FilmModel): Boolean {
        val missingIdentity = model.name.isBlank() && model.brand.isBlank()
        val missingCover =
            model.coverUrl.isNullOrBlank() && model.coverUrls.isNullOrEmpty()
        val missingRollData = filmModelNeedsRollOrderRefresh(model)
        return missingIdentity || missingCover || missingRollData
    }

    private fun filmModelNeedsRollOrderRefresh(model: FilmModel): Boolean {
        val missingFormats = model.frameFormats.isEmpty()
        val missingProcess = model.process.isNullOrBlank()
        return missingFormats || missingProcess
    }

    /**
     * True only when description, ISO text and process display are all blank. A model with just an
     * ISO text counts as having intro details.
     */
    private fun filmModelNeedsIntroDetailRefresh(model: FilmModel): Boolean {
        val missingDescription = model.description.isNullOrBlank()
        val missingIso = model.isoText.isNullOrBlank()
        val missingProcessDisplay = model.processDisplay.isNullOrBlank()
        return missingDescription && missingIso && missingProcessDisplay
    }

    /**
     * A blank id returns an empty list without a request. Images whose URL cannot be made absolute
     * are dropped. Exceptions from fetch reach the caller.
     */
    private suspend fun fetchIntroSampleImages(
        modelId: String,
        fetch: suspend (String) -> List<FilmModelSampleImageDto>,
    ): List<FilmModelSampleImageDto> {
        val id = modelId.trim()
        if (id.isEmpty()) return emptyList()
        return fetch(id)
            .mapNotNull { dto ->
                val abs = dto.imageUrl.toAbsoluteUrl() ?: return@mapNotNull null
                dto.copy(imageUrl = abs)
            }
    }

    /**
     * Blank stored values are read as null. The sort version comes from the key named
     * legacySortVersion.
     */
    private fun readCatalogSyncState(keys: CatalogSyncKeys): CatalogSyncState {
        return CatalogSyncState(
            cursorUpdatedAt = prefs.getString(keys.cursorUpdatedAt, null).trimmedOrNull(),
            cursorId = prefs.getString(keys.cursorId, null).trimmedOrNull(),
            catalogVersion = prefs.getString(keys.catalogVersion, null).trimmedOrNull(),
            sortVersion = prefs.getString(keys.legacySortVersion, null).trimmedOrNull(),
        )
    }

    /**
     * Uses the "message" field, then "error", then the first 200 characters of the body. A
     * non-JSON body, a non-object body, or a field that is not a primitive throws inside the try
     * and also gives the 200-character cut. For {"error":"bad"} the result is "bad".
     */
    private fun parseErrorMessage(errorBody: String?): String? {
        if (errorBody.isNullOrBlank()) return null
        return try {
            val parsed = JsonParser.parseString(errorBody).asJsonObject
            parsed.get("message")?.asString
                ?: parsed.get("error")?.asString
                ?: errorBody.take(200)
        } catch (_: Exception) {
            errorBody.take(200)
        }
    }



    /**
     * In-memory cache for the camera model catalog, replaced by
     * [refreshCameraModelsCatalog].
     */

    /**
     * In-memory cache for the lens model catalog, replaced by
     * [refreshLensModelsCatalog].
     */











    /**
     * Syncs the camera catalog starting from the in-memory cache, resolves
     * asset URLs on the result and applies it as the new snapshot.
     */
    private suspend fun refreshCameraModelsCatalog(logoAppearance: String): List<CameraModelDto> {
        // The sync starts from the in-memory list, so delta upserts and deletes apply on top of
        // the restored snapshot.
        val seeded = cameraModelsMemoryCache.orEmpty()
        val models = syncCatalogDelta(
            seeded,
            { it.id },
            CAMERA_SYNC_KEYS,
            { fetchCameraModelsRemote(logoAppearance) },
            { state -> fetchCameraModelsDeltaRemote(logoAppearance, state) },
            { list -> list.map { it.withAbsoluteUrls() } }
        )
        // The result is applied even when empty, which gives a new snapshot time and invalidates
        // outstanding local camera cursors.
        applyCameraModelsSnapshot(models, logoAppearance)
        return models
    }

    /**
     * Refetches the frame format catalog when the remote slice version is
     * non-blank and differs from the stored one.
     */
    private suspend fun refreshFrameFormatSliceIfStale(remoteVersion: String?) {
        // A null or blank remote version returns before any request, as does a version equal to
        // the one stored after the last full catalog fetch.
        val version = remoteVersion?.trim()?.takeIf { it.isNotEmpty() } ?: return
        if (version == storedFrameFormatSliceVersion()) return
        // A null result means the refresh succeeded; otherwise it holds the error message.
        val error = fetchFrameFormatOptionsCatalog(forceRefresh = true)
        Log.d(
            TAG,
            if (error == null) "\ud83c\udf9e\ufe0f FrameFormat slice refreshed version=$version"
            else "\u26a0\ufe0f FrameFormat slice refresh failed: $error"
        )
    }

    /**
     * Lens model catalog entry point. A non-empty result is applied as the
     * new snapshot; when the sync fails, the in-memory cache is returned.
     */
    private suspend fun refreshLensModelsCatalog(): List<LensModelDto> {
        // A failed sync is logged and returns the current memory list, possibly empty, instead of
        // throwing. refreshLensModelsSnapshot therefore reports success even when the network
        // failed.
        val models = try {
            val seeded = lensModelsMemoryCache.orEmpty()
            syncCatalogDelta(
                seeded,
                { it.id },
                LENS_SYNC_KEYS,
                { fetchAllLensModelsRemote() },
                { state -> fetchLensModelsDeltaRemote(state) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "refreshLensModelsCatalog failed", e)
            return lensModelsMemoryCache.orEmpty()
        }
        // An empty result is not applied, so the previous snapshot and its timestamp (and any
        // local cursors built on it) stay valid.
        if (models.isNotEmpty()) applyLensModelsSnapshot(models)
        return models
    }

    /**
     * An empty list is ignored, so a failed or empty fetch keeps the previous catalog and its
     * fetch time.
     */
    private fun rememberScannerCatalog(models: List<ScannerModelInfo>) {
        if (models.isEmpty()) return
        scannerCatalog = models
        scannerCatalogFetchedAtMs = System.currentTimeMillis()
        runCatching {
            prefs.edit()
                .putString(KEY_SCANNER_CATALOG, gson.toJson(models))
                .putLong(KEY_SCANNER_CATALOG_AT, scannerCatalogFetchedAtMs)
                .apply()
        }
    }

    /**
     * Models without a non-blank id are not stored. When the map already holds an equal entry, the
     * prefs write is skipped.
     */
    private fun rememberScannerModel(model: ScannerModelInfo) {
        val id = model.id?.trim()?.takeIf { it.isNotEmpty() } ?: return
        if (scannerModelsById[id] == model) return
        scannerModelsById[id] = model
        runCatching {
            prefs.edit().putString(KEY_SCANNER_MODELS, gson.toJson(scannerModelsById)).apply()
        }
    }


    /**
     * Kirim pakai URL dari API; jika hanya satu film tanpa indeks gulungan di tautan, pakai slot [0] (sinkron natural order gulungan).
     */
    private suspend fun resolveEffectiveReturnPhotosUrl(
        roll: FilmRollEntity,
        order: OrderDto,
        matchedItem: OrderItemDto?
    ): String? {
        // Tries, in order: the item URL at the index of a secret key containing the roll's secret;
        // the URL at the roll's position among siblings with the same order number and film info;
        // the only URL when there is one; and finally the order-level URL.
        val probableOrderUrl = order.returnPhotosUrl?.trim()?.takeIf { it.isNotEmpty() }
        val item = matchedItem ?: return probableOrderUrl
        val urls = item.returnPhotosUrls?.mapNotNull { u ->
            val t = u.trim()
            if (t.isEmpty()) null else t
        }.orEmpty()
        if (urls.isEmpty()) return probableOrderUrl
        val secrets = item.secretKeys?.mapNotNull { s ->
            val t = s.trim()
            if (t.isEmpty()) null else t
        }.orEmpty()
        val rs = roll.secret?.trim() ?: ""
        if (rs.isNotEmpty() && secrets.isNotEmpty()) {
            // The first key that contains the roll's secret wins. For urls [u0, u1], keys
            // ["k0abc", "k1def"] and roll secret "k1", index 1 gives u1.
            val i = secrets.indexOfFirst { it.contains(rs) }
            if (i in urls.indices) return urls[i]
        }
        // Slot gulungan = gulungan SQLite sama order + kategori (urutan terurut DB),
        // sama urutan dengan baris ke-i pada return-photos-url orders/... — bukan indeks global orderRollIndex.
        val droidOrderNo = order.orderNumber ?: roll.orderNumber
        val on = droidOrderNo?.trim() ?: ""
        val df = roll.developmentFilmInfo?.trim() ?: ""
        // The sibling step needs both an order number and film info. Siblings match when their
        // order number contains this one and their film info is equal after trimming.
        if (on.isNotEmpty() && df.isNotEmpty()) {
            // Loads every stored roll on each call. The sort order (createdAt, then
            // id) must match the order of the URLs, or rolls get each other's links.
            val scopedSiblings = filmRollDao.getAllFilmRollsOnce()
                .filter {
                    (it.orderNumber?.trim() ?: "").contains(on) &&
                        (it.developmentFilmInfo?.trim() ?: "") == df
                }
                .sortedWith(
                    ResolveReturnPhotosUrlThenByIdComparator(ResolveReturnPhotosUrlCreatedAtComparator())
                )
            val idx = scopedSiblings.indexOfFirst { it.id == roll.id }
            // If this roll ranks second among three matching siblings and the line has at least
            // two URLs, it gets urls[1].
            if (idx >= 0 && idx < urls.size) return urls[idx]
        }
        // With exactly one URL, any roll on the line gets it once the earlier steps find nothing.
        if (urls.size == 1) return urls.first()
        return probableOrderUrl
    }

    /** Tautan return-photos untuk slot ke‑i di returnPhotosUrls milik [matchedItem]. */
    private fun resolveReturnPhotosUrlByIndex(
        order: OrderDto,
        matchedItem: OrderItemDto?,
        rollIndex: Int?
    ): String? {
        // Blank URLs are dropped before indexing. rollIndex 2 against two URLs gives null, and
        // updateFilmRollWithOrder then uses resolveEffectiveReturnPhotosUrl.
        val fromItem = matchedItem?.returnPhotosUrls?.mapNotNull { u ->
            val t = u.trim()
            if (t.isEmpty()) null else t
        } ?: emptyList()
        return when {
            rollIndex == null -> null
            rollIndex in fromItem.indices -> fromItem[rollIndex]
            else -> null
        }
    }

    // Hanya dari order-item yang sama dengan return-photos yang dipilih — tanpa fallback secretKeys[0] global.
    private fun resolveRollSecretForMatchedItem(
        roll: FilmRollEntity,
        matchedItem: OrderItemDto?,
        effectiveReturnPhotosUrl: String?
    ): String? {
        // Looks only at the matched line's keys. Order: a key containing the roll's secret, then
        // the key at the position of the chosen return URL, then the only key. For urls [u0, u1],
        // keys [k0, k1], a blank roll secret and URL u1, the result is k1.
        val keys = matchedItem?.secretKeys
            ?.mapNotNull { s -> s.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        if (keys.isEmpty()) return null
        val rs = roll.secret?.trim() ?: ""
        if (rs.isNotEmpty()) {
            keys.firstOrNull { s -> s.contains(rs) }?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val urls = matchedItem?.returnPhotosUrls
            ?.mapNotNull { u -> u.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        val eu = effectiveReturnPhotosUrl?.trim() ?: ""
        if (eu.isNotEmpty() && urls.isNotEmpty()) {
            val i = urls.indexOf(eu)
            if (i in keys.indices) return keys[i]
        }
        if (keys.size == 1) return keys.first()
        return null
    }

    /**
     * Ambil UUID satu gulungan dari DTO order pada indeks urutan per order item (bukan indeks flat seluruh order).
     */
    private fun resolveRollUuidFromOrder(
        order: OrderDto?,
        orderItemId: String?,
        orderRollIndex: Int?
    ): String? {
        // Needs the line id. The index counts within that line's rollUuids. For rollUuids [a, b],
        // index 1 gives b, while index 5 gives null because the list has two entries.
        val items = order?.items.orEmpty()
        if (items.isEmpty()) return null
        val orderItemScope = orderItemId?.trim().orEmpty()
        if (orderItemScope.isEmpty()) return null
        val scopedItem = items.firstOrNull { it.id == orderItemScope } ?: return null
        val rollUuids = scopedItem.rollUuids
            ?.mapNotNull { uuid -> uuid.trim().takeIf { it.isNotEmpty() } }
            .orEmpty()
        if (rollUuids.isEmpty()) return null
        if (orderRollIndex != null && orderRollIndex in rollUuids.indices) {
            return rollUuids[orderRollIndex]
        }
        // Without a usable index, a line with exactly one roll UUID still resolves.
        return rollUuids.singleOrNull()
    }

    /** Ukuran efektif per format row (public name).
     *  Format dengan sizeMasterCategory juga dapat ukuran dari master kategori itu. */
    private fun FrameFormatOptionsCatalogDto.resolveSizesByDisplayFormat(): Map<String, List<String>> {
        // " FORMAT: 135 " becomes "135", so prefixed and plain keys for the same format collapse
        // into one entry.
        fun cleanKey(value: String): String {
            return value.trim().removePrefix("FORMAT:").trim()
        }

        fun cleanSizes(values: List<String>): List<String> {
            val seen = linkedSetOf<String>()
            for (raw in values) {
                val value = raw.trim()
                if (value.isNotEmpty()) seen += value
            }
            return seen.toList()
        }

        fun mergePreservingOrder(first: List<String>, second: List<String>): List<String> {
            if (first.isEmpty()) return second
            if (second.isEmpty()) return first
            val seen = linkedSetOf<String>()
            first.forEach { if (it.isNotEmpty()) seen.add(it) }
            second.forEach { if (it.isNotEmpty()) seen.add(it) }
            return seen.toList()
        }

        // Keys that are equal after cleaning merge their size lists in first-seen order. Keys with
        // no non-blank sizes are skipped.
        val sizesByKey = linkedMapOf<String, List<String>>()
        for ((rawKey, values) in this.sizes) {
            val key = cleanKey(rawKey)
            if (key.isEmpty()) continue
            val sizes = cleanSizes(values)
            if (sizes.isEmpty()) continue
            sizesByKey[key] = mergePreservingOrder(sizesByKey[key].orEmpty(), sizes)
        }

        // Sizes of the four master categories, looked up by format rows that name one of them as
        // sizeMasterCategory.
        val byRowKind = mapOf(
            "FULL" to sizesByKey["FULL"].orEmpty(),
            "MEDIUM" to sizesByKey["MEDIUM"].orEmpty(),
            "LARGE" to sizesByKey["LARGE"].orEmpty(),
            "INSTANT" to sizesByKey["INSTANT"].orEmpty()
        )

        val out = linkedMapOf<String, List<String>>()
        out.putAll(sizesByKey)

        // With sizes {"MEDIUM": ["6x6", "6x7"], "Holga": ["6x6"]} and a row "Holga" with category
        // "medium", the row gets ["6x6", "6x7"]. The category is uppercased before comparing; the
        // row name is trimmed but has no prefix stripped.
        for (row in this.formats) {
            val valueKey = row.name.trim()
            if (valueKey.isEmpty()) continue
            val kind = row.sizeMasterCategory?.trim()?.uppercase()
            val fromMaster = when (kind) {
                "FULL" -> byRowKind["FULL"].orEmpty()
                "MEDIUM" -> byRowKind["MEDIUM"].orEmpty()
                "LARGE" -> byRowKind["LARGE"].orEmpty()
                "INSTANT" -> byRowKind["INSTANT"].orEmpty()
                else -> emptyList()
            }
            if (fromMaster.isEmpty()) continue
            out[valueKey] = mergePreservingOrder(out[valueKey].orEmpty(), fromMaster)
        }
        return out
    }

    /** orderUuid, atau id bila orderUuid tidak ada; null bila hasilnya kosong. */
    private fun resolvedOrderUuid(from: OrderDto?): String? =
        from?.let { (it.orderUuid ?: it.id).trim().takeIf { value -> value.isNotEmpty() } }










    /**
     * A single try covers every section, so a parse failure in an early section (such as the film
     * JSON) skips every later section for this process. The failure is only logged.
     */
    private fun restoreCache() {
        try {
            val filmJson = prefs.getString(KEY_FILM_MODELS, null)
            if (!filmJson.isNullOrEmpty()) {
                // The anonymous TypeToken subclass keeps the List<FilmModel> type argument that
                // Gson needs at run time.
                val type = object : TypeToken<List<FilmModel>>() {}.type
                val cached = gson.fromJson<List<FilmModel>>(filmJson, type)
                _filmModels.value = cached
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
            // The lens snapshot is used only together with a positive timestamp, matching
            // applyLensModelsSnapshot, which always writes both. An empty list is not restored.
            if (!lensJson.isNullOrEmpty() && lensAt > 0L) {
                val type = object : TypeToken<List<LensModelDto>>() {}.type
                val models = gson.fromJson<List<LensModelDto>>(lensJson, type)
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
            // Restores the logo appearance along with the list, so applySingleCameraModelToCache
            // can persist updates after a restart.
            if (!cameraJson.isNullOrEmpty() && cameraAt > 0L) {
                val type = object : TypeToken<List<CameraModelDto>>() {}.type
                val models = gson.fromJson<List<CameraModelDto>>(cameraJson, type)
                if (models.isNotEmpty()) {
                    cameraModelsMemoryCache = models
                    cameraModelsLogoAppearanceCache = cameraAppearance
                    cameraModelsSnapshotAtMs = cameraAt
                    Log.d(TAG, "📦 Restored ${models.size} camera models from disk snapshot (age=${System.currentTimeMillis() - cameraAt}ms)")
                }
            }

            val labsJson = prefs.getString(KEY_LABS, null)
            if (!labsJson.isNullOrEmpty()) {
                val type = RestoreLabsType().type
                val cached = gson.fromJson<List<Lab>>(labsJson, type)
                _labs.value = cached
                Log.d(TAG, "📦 Restored ${cached.size} labs from cache")
            }

            val scannerJson = prefs.getString(KEY_SCANNER_MODELS, null)
            if (!scannerJson.isNullOrEmpty()) {
                val type = object : TypeToken<Map<String, ScannerModelInfo>>() {}.type
                // Gson can return null for a JSON null literal; that is read as an empty map.
                val map = gson.fromJson<Map<String, ScannerModelInfo>>(scannerJson, type) ?: mapOf()
                scannerModelsById.putAll(map)
            }
            val scannerCatalogJson = prefs.getString(KEY_SCANNER_CATALOG, null)
            if (!scannerCatalogJson.isNullOrEmpty()) {
                val type = object : TypeToken<List<ScannerModelInfo>>() {}.type
                val cached = gson.fromJson<List<ScannerModelInfo>>(scannerCatalogJson, type) ?: emptyList()
                scannerCatalog = cached
            }
            // The fetch time is read even when the catalog JSON is missing;
            // scannerCatalogNeedsRefresh still reports stale because the list is empty.
            scannerCatalogFetchedAtMs = prefs.getLong(KEY_SCANNER_CATALOG_AT, 0L)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to restore cache", e)
        }
    }

    /**
     * The cursor pair is stored only as a pair. If either half is null, both keys are removed, so
     * the next sync starts without a cursor. Null versions remove their keys.
     */
    private fun saveCatalogSyncState(keys: CatalogSyncKeys, state: CatalogSyncState) {
        prefs.edit().apply {
            if (state.cursorUpdatedAt != null && state.cursorId != null) {
                putString(keys.cursorUpdatedAt, state.cursorUpdatedAt)
                putString(keys.cursorId, state.cursorId)
            } else {
                remove(keys.cursorUpdatedAt)
                remove(keys.cursorId)
            }
            if (state.catalogVersion != null) putString(keys.catalogVersion, state.catalogVersion) else remove(keys.catalogVersion)
            if (state.sortVersion != null) putString(keys.legacySortVersion, state.sortVersion) else remove(keys.legacySortVersion)
        }.apply()
    }

    /**
     * Failures are logged rather than thrown, so fetchMyOrders still returns the server result.
     */
    private fun saveMyOrdersCache(orders: List<MyOrderDto>) {
        try {
            prefs.edit().putString(myOrdersCacheKey(), gson.toJson(orders)).apply()
        } catch (e: Exception) {
            Log.e(TAG, "saveMyOrdersCache failed", e)
        }
    }

    /**
     * Camera search with a caller-supplied logo appearance and the same single 401 retry with the
     * device header.
     */
    private suspend fun searchCameraModelsPageRemote(
        query: String?,
        logoAppearance: String,
        cursor: String?,
        limit: Int
    ): CameraModelsListResponseDto {
        return try {
            api.searchCameraModelsPage(
                query = query,
                logoAppearance = logoAppearance,
                cursor = cursor,
                limit = limit
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val deviceAuthorization = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.searchCameraModelsPage(
                query = query,
                logoAppearance = logoAppearance,
                cursor = cursor,
                limit = limit,
                authorization = deviceAuthorization
            )
        }
    }

    /**
     * Lens search reads the theme name itself; both attempts send it.
     */
    private suspend fun searchLensModelsPageRemote(
        query: String?,
        cursor: String?,
        limit: Int
    ): LensModelsListResponseDto {
        val themeName = SelrotecUtils3.getThemeName(context)
        return try {
            api.searchLensModelsPage(
                query = query,
                logoAppearance = themeName,
                cursor = cursor,
                limit = limit
            )
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            val deviceAuthorization = cameraModelsDeviceAuthorizationHeader() ?: throw e
            api.searchLensModelsPage(
                query = query,
                logoAppearance = themeName,
                cursor = cursor,
                limit = limit,
                authorization = deviceAuthorization
            )
        }
    }

    /**
     * Matching rules in order: the stored line id, a unique line with the same film model id, a
     * unique line with equal normalized film info and process, and finally the only line. Two
     * lines sharing film model "m1" fail the second rule and fall through to the third.
     */
    private fun selectMatchedOrderItem(roll: FilmRollEntity, order: OrderDto): OrderItemDto? {
        val items = order.items.orEmpty()
        if (items.isEmpty()) return null

        val itemId = roll.orderItemId?.trim().orEmpty()
        if (itemId.isNotEmpty()) {
            items.firstOrNull { it.id == itemId }?.let { return it }
        }

        val filmModelId = roll.modelId?.trim().orEmpty()
        if (filmModelId.isNotEmpty()) {
            val byModel = items.filter { it.filmModelId.orEmpty().trim() == filmModelId }
            if (byModel.size == 1) return byModel.first()
        }

        val film = normalizeCompareText(roll.developmentFilmInfo)
        val process = normalizeCompareText(roll.developmentProcess)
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



    /**
     * The version saved by fetchFrameFormatOptionsCatalog; blank is treated as absent.
     */
    private fun storedFrameFormatSliceVersion(): String? =
        prefs.getString(KEY_FRAME_FORMAT_SLICE_VERSION, null)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Shared delta sync. It reads the stored cursor and versions, fetches delta pages and merges
     * upserts and deletes into current. If a page sets fullSyncRequired, it returns the full fetch
     * instead. State is saved only when the loop ends, so an exception on any page leaves the
     * stored cursor untouched and the next run starts again from it.
     */
    private suspend fun <T> syncCatalogDelta(
        current: List<T>,
        idOf: (T) -> String,
        keys: CatalogSyncKeys,
        fetchFull: suspend () -> List<T>,
        fetchPage: suspend (CatalogSyncState) -> CatalogDeltaPage<T>,
        normalize: (List<T>) -> List<T> = { it },
    ): List<T> {
        var merged = current
        var syncState = readCatalogSyncState(keys)
        var sliceVersion: String? = null
        var pagesFetched = 0
        // The first page is fetched before the loop, so each iteration starts with a page in hand
        // and fetches the next one only at its end.
        var page = fetchPage(syncState)

        while (true) {
            // The count includes the first page, so with a limit of 50 at most 50 delta requests
            // are made.
            pagesFetched++
            page.frameSizeSliceVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { v ->
                sliceVersion = v
            }

            // Merged deltas from earlier pages are discarded: the full list replaces everything
            // and normalize runs on it alone.
            if (page.fullSyncRequired) {
                val fullItems = fetchFull()
                val baselineUpdatedAt = page.baselineCursor?.updatedAt
                val baselineId = page.baselineCursor?.id
                // The baseline cursor is only kept when both its timestamp and id are present.
                val baseline = baselineUpdatedAt?.trim()?.takeIf { it.isNotEmpty() }?.let { fullCursor ->
                    baselineId?.trim()?.takeIf { it.isNotEmpty() }?.let { fullId -> fullCursor to fullId }
                }
                // Versions here come only from the current page, with no fallback to the stored
                // ones as on the delta path, so a page without versions clears them.
                saveCatalogSyncState(
                    keys,
                    CatalogSyncState(
                        baseline?.first,
                        baseline?.second,
                        page.catalogVersion.trimmedOrNull(),
                        page.sortVersion.trimmedOrNull(),
                    ),
                )
                // The frame-format refresh runs after the state is saved. It reports failures as a
                // returned message that is only logged, so they do not fail the sync.
                refreshFrameFormatSliceIfStale(sliceVersion)
                return normalize(fullItems)
            }

            val upserts = page.upserts
            // Upserts replace or add by idOf, and deleteIds remove entries. An empty page leaves
            // the list as it was.
            merged = AppRuntimeService.mergeBrowseItems(merged, upserts, page.deleteIds, idOf)
            var cursor = page.nextCursor?.updatedAt?.trimmedOrNull()
            var cursorId = page.nextCursor?.id?.trimmedOrNull()
            // A blank catalog version on a page keeps the previous one: " " trims to null and the
            // value from syncState is used instead.
            val catalogVer = page.catalogVersion.trimmedOrNull()
                ?: syncState.catalogVersion
            val sortVer = page.sortVersion.trimmedOrNull()
                ?: syncState.sortVersion
            syncState = CatalogSyncState(
                cursor,
                cursorId,
                catalogVer,
                sortVer,
            )

            // Also stops when hasMore is true but the cursor is incomplete. In that case the state
            // saved has no cursor pair, so the next sync starts without a cursor.
            if (!page.hasMore || cursor.isNullOrBlank() || cursorId.isNullOrBlank() || pagesFetched >= MAX_CATALOG_SYNC_PAGES) {
                saveCatalogSyncState(keys, syncState)
                refreshFrameFormatSliceIfStale(sliceVersion)
                // normalize also runs on items normalized in an earlier sync. Already absolute
                // URLs start with "http" and pass through toAbsoluteUrl unchanged.
                return normalize(merged)
            }

            page = fetchPage(syncState)
        }
    }

    /**
     * Null or blank becomes null. Anything starting with "http" (which includes "https") is kept.
     * Other values are joined with the current effective API origin, so "/media/a.jpg" gets the
     * origin in front.
     */
    private fun String?.toAbsoluteUrl(): String? {
        if (this.isNullOrBlank()) return null
        val base = apiBackendSettings.effectiveApiOrigin()
        return if (this.startsWith("http")) this else StringFormatter.joinUrl(base, this)
    }

    /**
     * " a " becomes "a", while null, "" and "  " become null.
     */
    private fun String?.trimmedOrNull(): String? =
        this?.trim()?.takeIf { it.isNotEmpty() }


    // 用匹配到的订单更新胶卷：解析卷序号、canonical 绑定、返图、secret、订单/卷标识与状态后写库，
    // 若已标记待推送则触发 SyncEngine。
    private suspend fun updateFilmRollWithOrder(
        roll: FilmRollEntity,
        order: OrderDto,
        canonical: RollCanonicalBatchItemDto? = null,
        uuidRoll: RollCanonicalRollDto? = null,
        frameFormat: String? = null,
        frameSize: String? = null,
        assignedItemId: String? = null,
        assignedRollIndex: Int? = null,
        sameSecretRollCount: Int = 1
    ) {
        val gson = Gson()
        // 仅用于匹配订单项：带上指定的 orderItemId
        var updated = roll
        // The assigned line id is set only on the copy used for matching. The written roll
        // receives it through orderItemIdForUpdate.
        if (!assignedItemId.isNullOrBlank()) {
            updated = updated.copy(orderItemId = assignedItemId)
        }
        val matchedItem = selectMatchedOrderItem(updated, order)
        // Slot priority: the assigned index, then the roll's stored index, then the roll's rank
        // among siblings on the matched line.
        val resolvedRollIndex = when {
            assignedRollIndex != null -> assignedRollIndex
            roll.orderRollIndex != null -> roll.orderRollIndex
            else -> deriveRollIndexBySiblings(roll, matchedItem)
        }
        // A canonical record passed in by the batch refresh wins. Otherwise the lazy bind request
        // runs here, once per call.
        val canonicalResolved = canonical ?: bindCanonicalIfNeeded(roll, order, matchedItem, resolvedRollIndex)
        // The positional URL on the matched line is tried first. The secret- and sibling-based
        // search runs only when it gives null.
        var effectiveReturnUrl = resolveReturnPhotosUrlByIndex(order, matchedItem, resolvedRollIndex)
        if (effectiveReturnUrl == null) {
            effectiveReturnUrl = resolveEffectiveReturnPhotosUrl(roll, order, matchedItem)
        }
        // Return URL priority: the UUID response, then the canonical roll, then the line or order
        // URL resolved above.
        val resolvedReturnUrl = uuidRoll?.returnPhotosUrl
            ?: canonicalResolved?.roll?.returnPhotosUrl
            ?: effectiveReturnUrl
        // True when the matched line's rollCount is above 1, i.e. the line's photo list cannot be
        // attributed to one roll.
        val hasMultipleItems = (matchedItem?.rollCount ?: 1) > 1
        // Explicit when a UUID response is present, when the canonical roll carries return photos,
        // or when a matched line holds a single roll. A matched line with rollCount 3 and no
        // canonical data is not explicit.
        val isExplicitRollBinding = if (uuidRoll == null) {
            val hasCanonicalRollIndex = canonicalResolved?.roll?.returnPhotos != null
            hasCanonicalRollIndex || !(matchedItem == null || hasMultipleItems)
        } else {
            true
        }
        // With a non-explicit binding and three rolls sharing the order key, this is true, and
        // order-level photos are then never copied onto the roll.
        val ambiguousSameSecretSplit = !isExplicitRollBinding && sameSecretRollCount > 1
        // Line photos are used only for single-roll lines. Order-level photos are used only when
        // nothing matched, the order has no lines and the split is not ambiguous. In every other
        // case there is no list here.
        val resolvedReturnPhotos = uuidRoll?.returnPhotos
            ?: canonicalResolved?.roll?.returnPhotos
            ?: when {
                matchedItem != null && !hasMultipleItems -> matchedItem.returnPhotos
                !ambiguousSameSecretSplit && matchedItem == null && order.items.isNullOrEmpty() -> order.returnPhotos
                else -> null
            }
        
        val rollSecret = resolveRollSecretForMatchedItem(roll, matchedItem, resolvedReturnUrl)
        // The takeIf guard makes the index non-null before getOrNull runs. An out-of-range or
        // blank slot key gives null.
        val secretKeyFromOrder = matchedItem?.secretKeys
            ?.takeIf { resolvedRollIndex != null }
            ?.getOrNull(resolvedRollIndex!!)
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        // Secret priority: canonical binding, canonical roll, the slot key on the order line, the
        // key found by resolveRollSecretForMatchedItem, then the roll's stored secret.
        val resolvedRollSecret = canonicalResolved?.binding?.rollSecret
            ?: canonicalResolved?.roll?.rollSecret
            ?: secretKeyFromOrder
            ?: rollSecret
            ?: roll.secret
        if (uuidRoll != null) {
            Log.d(TAG, "📸 [ReturnPhotos] 命中 UUID 主链路: rollId=${roll.id}, count=${resolvedReturnPhotos?.size ?: 0}")
        } else if (canonicalResolved != null) {
            Log.d(TAG, "📸 [ReturnPhotos] 命中 canonical 映射: rollId=${roll.id}, orderItemId=${canonicalResolved.binding.orderItemId}, rollIndex=${canonicalResolved.binding.rollIndex}, count=${resolvedReturnPhotos?.size ?: 0}")
        } else if (matchedItem != null) {
            Log.d(
                TAG,
                "📸 [ReturnPhotos] 匹配到 item: rollId=${roll.id}, filmInfo=${matchedItem.filmInfo}, rollCount=${matchedItem.rollCount}, rollIndex=$resolvedRollIndex, itemReturnPhotos=${matchedItem.returnPhotos?.size ?: 0}, used=${resolvedReturnPhotos?.size ?: -1}"
            )
        } else if (ambiguousSameSecretSplit) {
            Log.w(
                TAG,
                "⚠️ [ReturnPhotos] 多卷同订单歧义，禁止回退订单级聚合返图: rollId=${roll.id}, " +
                    "sameSecretRollCount=$sameSecretRollCount, orderLevelReturn=" +
                    "${order.returnPhotos?.size ?: 0}"
            )
        } else if (!order.items.isNullOrEmpty()) {
            // 未命中 item 但订单含 items：保留本卷已有返图，不用订单级 returnPhotos 补全。
            Log.d(
                TAG,
                "📸 [ReturnPhotos] 未匹配到 item 且订单含 items，保留本卷已有返图: rollId=${roll.id}, rollFilmInfo=${roll.developmentFilmInfo}, items=${order.items.map { it.filmInfo }}"
            )
        }
        // A null or blank lab id becomes LAB_ID_STATIC. A non-blank id is kept.
        val labIdToUse = if (roll.labId != null) (roll.labId?.takeIf { it.isNotBlank() } ?: LAB_ID_STATIC) else LAB_ID_STATIC
        // A non-blank stored name is kept. Otherwise the static lab gets LAB_NAME_STATIC and any
        // other lab keeps its stored value, which may be null or blank.
        val labNameToUse = when {
            roll.labName != null && roll.labName!!.isNotBlank() -> roll.labName
            labIdToUse == LAB_ID_STATIC -> LAB_NAME_STATIC
            else -> roll.labName
        }
        // Follows the same priority as resolvedReturnPhotos, but the fallbacks keep the stored
        // JSON. A refresh without a usable source therefore leaves the roll's photos as they were.
        // A single-roll line whose photo list is null writes null.
        val returnPhotosToSave = when {
            uuidRoll?.returnPhotos != null -> gson.toJson(uuidRoll.returnPhotos)
            canonicalResolved?.roll?.returnPhotos != null -> gson.toJson(canonicalResolved.roll.returnPhotos)
            matchedItem != null && !hasMultipleItems -> matchedItem.returnPhotos?.let { gson.toJson(it) }
            ambiguousSameSecretSplit -> roll.returnPhotosJson
            matchedItem == null && order.items.isNullOrEmpty() ->
                order.returnPhotos?.let { gson.toJson(it) } ?: roll.returnPhotosJson
            else -> roll.returnPhotosJson
        }
        // 去掉已被删除（tombstone）的返图
        val tombstoneSet = CloudPhotoSync.parseUniqueStrings(
            roll.returnTombstonesJson
        ).toSet()
        // Photos whose relative path is tombstoned for this roll are removed. Entries without an
        // extractable relative path are kept. With no tombstones, the JSON is passed through
        // untouched.
        val filteredReturnPhotosToSave = if (tombstoneSet.isEmpty()) {
            returnPhotosToSave
        } else {
            returnPhotosToSave?.let { raw ->
                val list = CloudPhotoSync
                    .parseTrimmedStrings(raw)
                    .filter { value ->
                        val rel = CloudPhotoSync.extractReturnRelativePath(value)
                        rel == null || rel !in tombstoneSet
                    }
                gson.toJson(list)
            }
        }
        val orderUuidFromCanonicalRoll = canonicalResolved?.roll?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromCanonicalBinding = canonicalResolved?.binding?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromUuidDto = uuidRoll?.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
        val orderUuidFromApi = resolvedOrderUuid(order)
        // Order UUID priority: UUID response, canonical roll, canonical binding, the order's own
        // UUID or id, then the stored value.
        val orderUuidForUpdate = orderUuidFromUuidDto
            ?: orderUuidFromCanonicalRoll
            ?: orderUuidFromCanonicalBinding
            ?: orderUuidFromApi
            ?: roll.orderUuid
        // Line id priority: canonical binding, assigned slot, matched line, stored value.
        val orderItemIdForUpdate = canonicalResolved?.binding?.orderItemId
            ?: assignedItemId
            ?: matchedItem?.id
            ?: roll.orderItemId
        // Roll index priority: canonical binding, the index resolved above, stored value.
        val orderRollIndexForUpdate = canonicalResolved?.binding?.rollIndex
            ?: resolvedRollIndex
            ?: roll.orderRollIndex
        val rollUuidFromUuidDto = uuidRoll?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        val rollUuidFromCanonicalRoll = canonicalResolved?.roll?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        val rollUuidFromCanonicalBinding = canonicalResolved?.binding?.rollUuid?.trim()?.takeIf { it.isNotEmpty() }
        // Uses the line id and index chosen just above, so the roll UUID read from the order comes
        // from the same slot that is written.
        val rollUuidFromOrder = resolveRollUuidFromOrder(
            order = order,
            orderItemId = orderItemIdForUpdate,
            orderRollIndex = orderRollIndexForUpdate
        )
        val rollUuidForUpdate = rollUuidFromUuidDto
            ?: rollUuidFromCanonicalRoll
            ?: rollUuidFromCanonicalBinding
            ?: rollUuidFromOrder
            ?: roll.rollUuid

        // 解析原始状态字段
        val rawStatusToUse = uuidRoll?.rawStatus
            ?: canonicalResolved?.roll?.rawStatus
            ?: order.rawStatus
        // Status comes from the UUID response, then the canonical roll, then the order. The order
        // value is used even when it is null.
        val statusToUse = uuidRoll?.status ?: canonicalResolved?.roll?.status ?: order.status
        
        // Photo evidence always comes from the order. An order without evidence writes null over
        // the stored value.
        val photoEvidenceToUse = order.photoEvidence?.let { gson.toJson(it) }
        val trackingNumberToUse = uuidRoll?.trackingNumber
            ?: canonicalResolved?.roll?.trackingNumber
            ?: order.trackingNumber
        // 订单编号：依次取 UUID 主链路、canonical、订单；都为空时保留数据库中已有值
        val orderNumberToUse = uuidRoll?.orderNumber
            ?: canonicalResolved?.roll?.orderNumber
            ?: order.orderNumber
            ?: roll.orderNumber
        
        // Only custom rolls that have no cover take the first return photo as their cover.
        val updatedRoll = roll.copy(
            coverUrl = roll.coverUrl ?: if (roll.isCustom) resolvedReturnPhotos?.firstOrNull() else null,
            labId = labIdToUse,
            labName = labNameToUse,
            secret = resolvedRollSecret,
            orderStatus = statusToUse,
            rawStatus = rawStatusToUse,
            photoEvidenceJson = photoEvidenceToUse,
            returnPhotosUrl = resolvedReturnUrl,
            trackingNumber = trackingNumberToUse,
            returnPhotosJson = filteredReturnPhotosToSave,
            orderNumber = orderNumberToUse,
            orderUuid = orderUuidForUpdate,
            orderItemId = orderItemIdForUpdate,
            rollUuid = rollUuidForUpdate,
            orderRollIndex = orderRollIndexForUpdate,
            // 返图有变化时清空详情页照片排序
            detailPhotoOrderJson = if (roll.returnPhotosJson == filteredReturnPhotosToSave) roll.detailPhotoOrderJson else null
        )

        // Logging only; orderNumberToUse already keeps the stored number when the API sends none.
        if (order.orderNumber != null && order.orderNumber != roll.orderNumber) {
            Log.d(TAG, "📝 [OrderNumber] 更新订单编号: rollId=${roll.id}, 旧值=${roll.orderNumber}, 新值=${order.orderNumber}")
        } else if (order.orderNumber == null && roll.orderNumber != null) {
            Log.d(TAG, "📝 [OrderNumber] API返回的订单编号为空，保留旧值: rollId=${roll.id}, 旧值=${roll.orderNumber}")
        }

        // Frame format and size change only when the caller passes them, as order creation and
        // slot binding do.
        val finalUpdatedRoll = updatedRoll.copy(
            frameFormat = frameFormat ?: updatedRoll.frameFormat,
            frameSize = frameSize ?: updatedRoll.frameSize
        )

        // 变更检测：数据未变时不标记待推送，也不触发 SyncEngine
        val hasChanged = finalUpdatedRoll.returnPhotosJson != roll.returnPhotosJson ||
                finalUpdatedRoll.orderStatus != roll.orderStatus ||
                finalUpdatedRoll.orderNumber != roll.orderNumber ||
                finalUpdatedRoll.secret != roll.secret ||
                finalUpdatedRoll.trackingNumber != roll.trackingNumber ||
                finalUpdatedRoll.returnPhotosUrl != roll.returnPhotosUrl ||
                finalUpdatedRoll.labId != roll.labId ||
                finalUpdatedRoll.labName != roll.labName

        var rollToWrite = finalUpdatedRoll
        // Only the fields listed in hasChanged count. A change limited to orderUuid, rollUuid,
        // orderItemId, rawStatus or the frame fields is written but does not mark the roll for
        // push. Rolls already PENDING_DELETE keep that status.
        val shouldMarkEnabledCloudForPush = rollToWrite.cloudSyncEnabled &&
            hasChanged && rollToWrite.syncStatus != "PENDING_DELETE"
        if (shouldMarkEnabledCloudForPush) {
            rollToWrite = rollToWrite.copy(syncStatus = "PENDING_PUSH")
        }

        // updateFilmRoll flushes pending changes and, for a PENDING_PUSH roll, requests a
        // non-immediate sync. The request below is a second call with default arguments.
        updateFilmRoll(rollToWrite)
        
        // 数据有变更且该胶卷开启云同步时，触发 SyncEngine
        if (shouldMarkEnabledCloudForPush) {
            syncEngine.get().requestSync()
        }
    }




    /**
     * Exposes the later-page size (200) so callers page with the same limit as
     * loadFilmModelsNextPage.
     */
    fun catalogNextPageLimit(): Int = CATALOG_NEXT_PAGE_LIMIT


    /** 扫描机型缓存：id → ScannerModelInfo */

    /** 已加载的相机列表（内存），无则 emptyList()，不在 UI 入口触发网络。 */
    fun cameraModelsCatalog(): List<CameraModelDto> =
        cameraModelsMemoryCache ?: emptyList()

    /** 将模型中的相对路径补全为绝对 URL。 */
    private fun FilmModel.withAbsoluteUrls(): FilmModel = copy(
        coverUrl = coverUrl.toAbsoluteUrl(),
        coverUrls = coverUrls?.mapNotNull { it.toAbsoluteUrl() }?.takeIf { it.isNotEmpty() },
        brandLogoUrl = brandLogoUrl.toAbsoluteUrl(),
        brandLogoUrlLight = brandLogoUrlLight.toAbsoluteUrl(),
        brandLogoUrlDark = brandLogoUrlDark.toAbsoluteUrl(),
        indexSheetBackgroundUrl = indexSheetBackgroundUrl.toAbsoluteUrl(),
        edgeStyleByFrameFormat = edgeStyleByFrameFormat?.mapValues { (_, s) ->
            s.copy(
                indexSheetBackgroundUrl = s.indexSheetBackgroundUrl.toAbsoluteUrl(),
                edgeTopNumberFontUrl = s.edgeTopNumberFontUrl.toAbsoluteUrl(),
                edgeTopHalfNumberFontUrl = s.edgeTopHalfNumberFontUrl.toAbsoluteUrl(),
                edgeBottomWholeNumberFontUrl = s.edgeBottomWholeNumberFontUrl.toAbsoluteUrl(),
                edgeBottomHalfNumberFontUrl = s.edgeBottomHalfNumberFontUrl.toAbsoluteUrl(),
            )
        },
    )

    /**
     * Each triple is (result key, order UUID, roll UUID). Rows are grouped by order UUID, with one
     * request per order and distinct roll UUIDs. Results are keyed by the first element. Blank
     * order UUIDs are skipped, and a failed order is logged without stopping the others.
     */
    suspend fun batchFetchOrderRollsByUuid(
        triples: List<Triple<String, String, String>>
    ): Map<String, OrderRollUuidBatchItem> {
        if (triples.isEmpty()) return emptyMap()
        val byOrder = triples.groupBy { it.second }
        val out = LinkedHashMap<String, OrderRollUuidBatchItem>()
        for ((orderUuid, items) in byOrder) {
            val refs = items.map { it.third }.distinct()
            if (orderUuid.isBlank() || refs.isEmpty()) continue
            try {
                val resp = api.batchGetOrderRollsByUuid(
                    OrderRollUuidBatchRequest(orderUuid = orderUuid, rollUuids = refs)
                )
                for (row in items) {
                    if (row.second != orderUuid) continue
                    // A roll UUID missing from the response leaves its key out of the result, so
                    // the caller falls back to other sources for it.
                    val entry = resp.data[row.third] ?: continue
                    out[row.first] = entry
                }
            } catch (e: Exception) {
                Log.d(
                    "FilmRepository",
                    "ℹ️ [OrderRollUUID batch] failed orderUuid=${orderUuid.take(8)}…: ${e.message}",
                )
            }
        }
        return out
    }

    /**
     * Slots are assigned across the full rollIds list before any lookup, so a missing roll still
     * uses up its slot. In each settings value, the inner pair's first entry is passed as
     * frameFormat and its second as frameSize.
     */
    suspend fun bindRollsToExistingOrder(
        order: OrderDto,
        rollIds: List<String>,
        rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>>,
    ) {
        val slotByRoll = buildRollSlotAssignments(rollIds, order.items)
        for (rid in rollIds) {
            val roll = filmRollDao.getFilmRollById(rid) ?: continue
            val settings = rollGroupSettings[rid]
            val photo = settings?.second?.first
            val neg = settings?.second?.second
            // An explicitly typed null pair lets the destructuring infer String? and Int? when the
            // roll has no slot.
            val (oi, ri) = slotByRoll[rid] ?: (null as String?) to null
            updateFilmRollWithOrder(
                roll,
                order,
                frameFormat = photo,
                frameSize = neg,
                assignedItemId = oi,
                assignedRollIndex = ri,
            )
        }
    }

    /**
     * The token is trimmed; errors from the API reach the caller.
     */
    suspend fun cancelOrderByToken(orderNo: String): OrderDto =
        api.cancelOrder(orderNo.trim())

    /** 仅读取内存缓存；未命中返回 null。 */
    fun cachedScannerModel(id: String?): ScannerModelInfo? =
        id?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { scannerModelsById[it] }



    /**
     * Only removes the cached list; the next fetchMyOrders writes a new one.
     */
    fun clearMyOrdersCache() {
        prefs.edit().remove(myOrdersCacheKey()).apply()
    }

    /**
     * Runs on Dispatchers.IO. It gathers every imported photo or thumbnail file that some roll's
     * photosJson still references, then deletes the files in the photo and thumbnail folders that
     * are not in that set, counting the files and bytes removed.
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
                    thumbDirPath = PhotoImportUtils.getThumbnailDir(context).canonicalPath
                } catch (e: Exception) {
                    return@run emptySet()
                }
                val collected = HashSet<String>()
                val parser = Gson()
                val typeToken = object : TypeToken<List<Photo>>() {}.type
                activePhotoJsons.forEach { json ->
                    val photos: List<Photo> = try {
                        parser.fromJson<List<Photo>>(json, typeToken) ?: emptyList()
                    } catch (e: Exception) {
                        emptyList()
                    }
                    photos.forEach { photo ->
                        PhotoImportUtils.collectMatchingFile(photo.url, photosDirPath, thumbDirPath, collected)
                        PhotoImportUtils.collectMatchingFile(photo.thumbnail, photosDirPath, thumbDirPath, collected)
                    }
                }
                collected
            }
            // The Ref holders let both deleteOrphanFiles calls add to one count and one byte
            // total.
            val deletedCount = Ref.IntRef()
            val reclaimedBytes = Ref.LongRef()
            val photosDir = File(context.filesDir, "ImportedPhotos").apply { if (!exists()) mkdirs() }
            val thumbnailsDir = File(context.filesDir, "ImportedThumbnails").apply { if (!exists()) mkdirs() }
            PhotoImportUtils.deleteOrphanFiles(activeFiles, deletedCount, reclaimedBytes, photosDir)
            PhotoImportUtils.deleteOrphanFiles(activeFiles, deletedCount, reclaimedBytes, thumbnailsDir)
            OrphanCleanupResult(deletedCount.element, reclaimedBytes.element)
        }
    }

    /**
     * Rolls with neither a secret nor an order number are left untouched. Otherwise every order
     * field, the return photos and the slot index are cleared in one write.
     */
    suspend fun clearOrderBinding(roll: FilmRollEntity) {
        val hasOrderBinding = roll.secret != null || roll.orderNumber != null
        if (!hasOrderBinding) return
        var cleared = roll.copy(
            orderNumber = null,
            secret = null,
            orderUuid = null,
            orderStatus = null,
            rawStatus = null,
            orderItemId = null,
            trackingNumber = null,
            rollUuid = null,
            returnPhotosUrl = null,
            photoEvidenceJson = null,
            returnPhotosJson = null,
            orderRollIndex = null
        )
        
        // Only the selrotec_static lab binding is dropped along with the order; any other lab stays
        // on the roll.
        if (cleared.labId == "selrotec_static") {
            cleared = cleared.copy(
                labId = null,
                labName = null
            )
        }

        // There is no change check here: any cloud-synced roll that is not pending deletion is
        // marked for push and a sync is requested.
        val needsPendingPush = cleared.cloudSyncEnabled && cleared.syncStatus != "PENDING_DELETE"
        if (needsPendingPush) {
            cleared = cleared.copy(syncStatus = "PENDING_PUSH")
        }
        
        updateFilmRoll(cleared)
        if (needsPendingPush) {
            syncEngine.get().requestSync()
        }
        DebugLog.logConcat("✅ 订单绑定已清除 rollId=", roll.id, "FilmRepository")
    }


    
    /**
     * 应用状态：全局持有当前登录用户和最近一次订单列表，
     * - 在登录、注册、加载订单成功时更新
     * - 当 token 失效或退出登录时清空
     */
    object AppState {
        var currentUser: UserDto? = null
        var lastOrders: List<OrderDto>? = null
        
        fun clear() {
            currentUser = null
            lastOrders = null
        }
    }
    
    /**
     * 清空本地缓存的订单
     * - 用于「创建订单」前，强制删除所有旧订单（FilmRollEntity 中已有订单号的记录）
     * - 软删除所有拥有 orderNumber 的胶卷记录
     */
    suspend fun clearAllCachedOrders() {
        try {
            // 获取所有本地胶卷，找出拥有订单号的
            val rollsWithOrders = filmRollDao.getAllFilmRollsOnce()
                .filter { it.syncStatus != "PENDING_DELETE" && !it.orderNumber.isNullOrBlank() }
            
            val now = System.currentTimeMillis()
            // Each roll is updated with its own DAO call. A failure midway leaves the earlier
            // rolls marked and is rethrown below.
            rollsWithOrders.forEach { roll ->
                // 软删除：标记为删除，同步时上传服务器
                filmRollDao.updateSyncStatus(roll.id, "PENDING_DELETE")
                Log.d("FilmRepository", "🗑️ [ClearOrders] 已软删除旧订单记录: rollId=${roll.id}, orderNumber=${roll.orderNumber}")
            }
            
            Log.d("FilmRepository", "✅ [ClearOrders] 共软删除 ${rollsWithOrders.size} 条旧订单记录")
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ [ClearOrders] 清空旧订单失败", e)
            throw e
        }
    }
    
    /**
     * 创建订单，并把订单号绑定到主胶卷和附加胶卷上
     * - 有附加胶卷时按多卷协议（items）提交，订单级的回寄/收件信息单独放在 developmentProcess
     * - 否则按单卷协议提交
     * - 找不到主胶卷时返回 null
     */
    suspend fun createOrder(
        rollId: String,
        developmentFilmInfo: String?,
        developmentProcess: String?,
        frameFormat: String?,
        frameSize: String?,
        phoneNumber: String?,
        additionalRollIds: List<String>,
        labId: String?,
        skuId: String?
    ): OrderDto? {
        // A missing primary roll returns null before any request.
        val roll = filmRollDao.getFilmRollById(rollId) ?: return null
        try {
            val request = if (additionalRollIds.isNotEmpty()) {
                // Duplicates, blanks and the primary id are removed: extras [B, B, A, ""] with
                // primary A leave [B], for a total of 2 rolls.
                val extraRollIds = additionalRollIds.distinct().filter { it.isNotBlank() && it != rollId }
                val totalRollCount = 1 + extraRollIds.size
                // The process text is split on " · ". Parts containing an order-level keyword move
                // to the order's developmentProcess, and the rest stay on the single item.
                val processParts = developmentProcess?.split(" · ") ?: emptyList()
                val itemProcessParts = ArrayList<String>()
                val orderProcessParts = ArrayList<String>()
                // 含这些关键字的工艺片段属于订单级信息，不放进单个分组
                val orderLevelKeywords = listOf("回寄底片", "回寄暗盒", "收件人", "收件手机号", "收货地址")
                for (part in processParts) {
                    if (orderLevelKeywords.any { part.contains(it) }) {
                        orderProcessParts.add(part)
                    } else {
                        itemProcessParts.add(part)
                    }
                }
                val itemProcess = itemProcessParts.joinToString(" · ")
                val orderProcess = orderProcessParts.joinToString(" · ")
                // All rolls go into one item whose rollCount is the total, so the server sees a
                // single line.
                val items = listOf(
                    CreateOrderItemPayload(developmentFilmInfo ?: "", itemProcess, totalRollCount)
                )
                Log.d("FilmRepository", "📤 [CreateOrder] 多卷订单（新协议）:")
                Log.d("FilmRepository", "  - items: ${items.size} 个分组，总卷数: $totalRollCount")
                Log.d("FilmRepository", "  - items[0].filmInfo: ${items[0].itemName}")
                Log.d("FilmRepository", "  - items[0].process (冲扫工艺): ${items[0].description}")
                Log.d("FilmRepository", "  - developmentProcess (订单级回寄/收件): $orderProcess")
                Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
                // On this path skuId is sent as null; only the single-roll request carries it.
                CreateOrderRequest(
                    developmentFilmInfo = null,
                    developmentProcess = if (orderProcess.isNotEmpty()) orderProcess else null,
                    phoneNumber = phoneNumber,
                    items = items,
                    labId = labId,
                    skuId = null
                )
            } else {
                Log.d("FilmRepository", "📤 [CreateOrder] 单卷订单（旧协议）:")
                Log.d("FilmRepository", "  - developmentFilmInfo: $developmentFilmInfo")
                Log.d("FilmRepository", "  - developmentProcess: $developmentProcess")
                Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
                Log.d("FilmRepository", "  - labId: $labId skuId: $skuId")
                CreateOrderRequest(
                    developmentFilmInfo = developmentFilmInfo,
                    developmentProcess = developmentProcess,
                    phoneNumber = phoneNumber,
                    items = null,
                    labId = labId,
                    skuId = skuId
                )
            }

            // A non-2xx response and a missing body both throw plain Exceptions, which the last
            // catch logs and rethrows unchanged.
            val response = api.createOrder(request)
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                Log.e("FilmRepository", "Failed to create order: status=${response.code()}, body=$errorBody")
                throw Exception("创建订单失败: ${response.code()} ${errorBody ?: "未知错误"}")
            }
            val order = response.body()
            if (order == null) {
                val errorBody = response.errorBody()?.string()
                Log.e("FilmRepository", "Failed to create order: response body is null, errorBody=$errorBody")
                throw Exception(
                    "创建订单失败: 响应体为空 " +
                        (if (errorBody != null) "(服务器返回: ${errorBody.take(200)})" else "")
                )
            }

            // No slot is assigned here, so the line and index come from selectMatchedOrderItem and
            // the sibling ranking.
            updateFilmRollWithOrder(roll, order, frameFormat = frameFormat, frameSize = frameSize)

            if (additionalRollIds.isEmpty()) {
                return order
            }
            // 附加胶卷绑定到同一订单
            val extraRollIds = additionalRollIds.distinct().filter { it.isNotBlank() && it != rollId }
            for (extraRollId in extraRollIds) {
                val extraRoll = filmRollDao.getFilmRollById(extraRollId)
                if (extraRoll != null) {
                    updateFilmRollWithOrder(extraRoll, order, frameFormat = frameFormat, frameSize = frameSize)
                    Log.d(
                        "FilmRepository",
                        "✅ [CreateOrder] 绑定附加胶卷到同一订单: primary=$rollId, extra=$extraRollId, orderNumber=${order.orderNumber}"
                    )
                } else {
                    Log.w("FilmRepository", "⚠️ [CreateOrder] 未找到附加胶卷记录，无法绑定订单: extraRollId=$extraRollId")
                }
            }
            return order
        } catch (e: JsonSyntaxException) {
            Log.e("FilmRepository", "JSON parsing error when creating order. Server likely returned HTML instead of JSON.", e)
            throw Exception("服务器响应格式错误（可能返回了错误页面），请稍后重试")
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            Log.e("FilmRepository", "HTTP error when creating order: ${e.code()}, body=$errorBody", e)
            throw Exception("创建订单失败: ${e.code()} ${errorBody?.take(200) ?: "未知错误"}")
        } catch (e: Exception) {
            Log.e("FilmRepository", "Failed to create order", e)
            throw e
        }
    }
    
    /** 创建多卷订单（多 item 一次性提交） */
    suspend fun createOrderWithItems(
        primaryRollId: String,
        items: List<CreateOrderItemPayload>,
        sharedProcess: String? = null,
        phoneNumber: String? = null,
        additionalRollIds: List<String> = emptyList(),
        rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>> = emptyMap(), // rollId -> (isScanService, (scanSize, process))
        labId: String? = null
    ): OrderDto? {
        // A missing primary roll returns null before any request. The primary roll comes first in
        // allRollIds, so it takes the first slot of the first photo line.
        val pr = filmRollDao.getFilmRollById(primaryRollId) ?: return null
        return try {
            // 调试日志：打印将要提交的请求体信息（新协议）
            android.util.Log.d("FilmRepository", "📤 [CreateOrderWithItems] 多卷订单（新协议）:")
            android.util.Log.d("FilmRepository", "  - items: ${items.size} 个分组")
            items.forEachIndexed { index, item ->
                android.util.Log.d("FilmRepository", "  - items[$index]: filmInfo=${item.itemName}, process=${item.description}, rollCount=${item.rollCount}")
            }
            android.util.Log.d("FilmRepository", "  - developmentProcess (订单级): $sharedProcess")
            android.util.Log.d("FilmRepository", "  - phoneNumber: $phoneNumber")
            
            val itemsPayload = items
            val request = CreateOrderRequest(
                developmentFilmInfo = null,
                developmentProcess = sharedProcess,
                phoneNumber = phoneNumber,
                items = itemsPayload,
                labId = labId
            )
            val response = api.createOrder(request)
            if (!response.isSuccessful) {
                val errorBody = response.errorBody()?.string()
                android.util.Log.e("FilmRepository", "Failed to create multi-roll order: status=${response.code()}, body=$errorBody")
                throw Exception("创建订单失败: ${response.code()} ${errorBody ?: "未知错误"}")
            }
            val orderDto = response.body()
            if (orderDto == null) {
                val errorBody = response.errorBody()?.string()
                android.util.Log.e("FilmRepository", "Failed to create multi-roll order: response body is null, errorBody=$errorBody")
                throw Exception("创建订单失败: 响应体为空 ${if (errorBody != null) "(服务器返回: ${errorBody.take(200)})" else ""}")
            }
            // 根据返回的 items 把各胶卷分配到对应分组，并记录 assigned_item_id 与 roll_index
            val allRollIds = listOf(primaryRollId) + additionalRollIds
            val rollSettings = rollGroupSettings
            val rollSlots = buildRollSlotAssignments(allRollIds, orderDto.items)
            for (rid in allRollIds) {
                val roll = filmRollDao.getFilmRollById(rid) ?: continue
                val settings = rollSettings[rid] ?: Pair(false, Pair<String?, String?>(null, null))
                val (_, scanSettings) = settings
                val (scanSize, process) = scanSettings
                val (assignedItemId, rollIndex) = rollSlots[rid] ?: Pair(null, null)
                updateFilmRollWithOrder(
                    roll = roll,
                    order = orderDto,
                    frameFormat = scanSize,
                    frameSize = process,
                    assignedItemId = assignedItemId,
                    assignedRollIndex = rollIndex
                )
                android.util.Log.d("FilmRepository", "✅ [CreateOrderWithItems] 绑定胶卷到订单: rollId=$rid, orderNumber=${orderDto.orderNumber}, assignedItemId=$assignedItemId, rollIndex=${rollSlots[rid]?.second}")
            }
            orderDto
        } catch (e: Exception) {
            android.util.Log.e("FilmRepository", "Failed to create multi-roll order", e)
            throw e
        }
    }

    /** 删除胶卷 */
    suspend fun deleteFilmRoll(roll: FilmRollEntity) {
        // A hard delete through the DAO, with no sync request. clearAllCachedOrders instead marks
        // rolls PENDING_DELETE.
        filmRollDao.deleteFilmRoll(roll)
    }


    // MARK: - ensureFilmModelAvailable

    /**
     * 缓存中缺失或需要刷新时拉取单个胶片型号，并通过 [applySingleFilmModelToCache] 写入缓存。
     */
    suspend fun ensureFilmModelAvailable(
        modelId: String?,
        requireIntroDetails: Boolean
    ): Boolean {
        // Blank and "custom" ids return false without a request. A cached model that is complete
        // (and has intro details when they are required) returns true without a request.
        val id = modelId?.trim().orEmpty()
        if (id.isEmpty() || id == "custom") return false
        val current = _filmModels.value.find { it.id == id }
        val needsAtomicFix = current?.let { filmModelNeedsAtomicNetworkRefresh(it) } == true
        val needsIntroFix = requireIntroDetails && current != null && filmModelNeedsIntroDetailRefresh(current)
        if (current != null && !needsAtomicFix && !needsIntroFix) return true
        // A failed fetch returns false and leaves the cached entry as it was.
        val fetched = fetchSingleFilmModel(id) ?: return false
        applySingleFilmModelToCache(fetched)
        return true
    }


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
        // A blank roll id or format returns without work. When cuts and grid already resolve, the
        // roll is marked fetched and no request is made.
        val rid = rollId.trim()
        val fmt = frameFormat?.trim().orEmpty()
        if (rid.isEmpty() || fmt.isEmpty()) return
        val hasCuts = frameCatalogRuntime.resolveFilmFrameCuts(fmt) != null
        val hasGrid = resolvedFrameSizeGridForRoll(frameFormat, frameSize, frameSizeId) != null
        if (hasCuts && hasGrid) {
            fetchedFrameCatalogRollIds.add(rid)
            return
        }
        if (fetchedFrameCatalogRollIds.contains(rid)) return
        if (!frameFormatCatalogInflightRollIds.add(rid)) return
        try {
            // Checked again after claiming the in-flight slot, since another roll's fetch may have
            // ingested this format in between.
            if (frameCatalogRuntime.resolveFilmFrameCuts(fmt) != null && resolvedFrameSizeGridForRoll(frameFormat, frameSize, frameSizeId) != null) {
                fetchedFrameCatalogRollIds.add(rid)
                return
            }
            // On failure the roll is not marked fetched, so the next call tries again; finally
            // always releases the in-flight slot.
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
            frameFormatCatalogInflightRollIds.remove(rid)
        }
    }

    /**
     * Takes the first emission of the DAO flow, i.e. the table contents at the time of the call.
     */
    suspend fun exportAllFilmRolls(): List<FilmRollEntity> = filmRollDao.getAllFilmRolls().first()

    /**
     * A loaded snapshot is returned without a request. If the sync gives an empty list, a direct
     * full fetch runs; its result is returned but not stored as the snapshot.
     */
    suspend fun fetchAllLensModels(): Result<List<LensModelDto>> {
        lensModelsMemoryCache?.let { return Result.success(it) }
        return try {
            var data = refreshLensModelsCatalog()
            if (data.isEmpty()) {
                data = fetchAllLensModelsRemote()
            }
            Result.success(data)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    /**
     * On failure the last known catalog is returned, which may be the restored one or an empty
     * list.
     */
    suspend fun fetchAllScannerModels(): List<ScannerModelInfo> {
        return try {
            val raw = api.getAllScannerModels()
            val deduped = dedupeScannerModelsByDisplayName(raw)
            Log.d("FilmRepository", "✅ Fetch all scanner models: ${raw.size} items (${deduped.size} after dedupe)")
            rememberScannerCatalog(deduped)
            deduped
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ Fetch all scanner models failed", e)
            scannerCatalog
        }
    }

    suspend fun fetchCameraModelSampleImages(cameraModelId: String): List<FilmModelSampleImageDto> =
        fetchIntroSampleImages(cameraModelId) { id -> api.getCameraModelSampleImages(id) }



    /**
     * Without forceRefresh, a loaded list is returned as is. A failed refresh also falls back to
     * the loaded list, even when forced, and fails only when nothing is cached.
     */
    suspend fun fetchCameraModels(forceRefresh: Boolean): Result<List<CameraModelDto>> {
        val theme = SelrotecUtils3.getThemeName(context)
        if (!forceRefresh) {
            cameraModelsMemoryCache?.let { return Result.success(it) }
        }
        return try {
            Result.success(refreshCameraModelsCatalog(theme))
        } catch (e: Exception) {
            Log.e("FilmRepository", "fetchCameraModels failed", e)
            cameraModelsMemoryCache?.let { return Result.success(it) }
            Result.failure(e)
        }
    }



    /** Last loaded camera model list; null until first load. */

    /** Snapshot time (ms) of [cameraModelsMemoryCache], matched against local cursors. */

    suspend fun fetchCameraModelsPage(
        cursor: String?,
        limit: Int,
    ): Result<CameraModelsListResponseDto> {
        // A local cursor whose time matches the snapshot is paged from memory. A blank cursor with
        // a snapshot present serves page one from memory. A stale local cursor sends a remote
        // request with a null cursor, i.e. the first server page.
        val logoAppearance = SelrotecUtils3.getThemeName(context)
        val memorySnapshot = cameraModelsMemoryCache?.takeIf { it.isNotEmpty() }

        val local = AppUtils.parseLocalCursor(cursor)
        val apiCursor = cursor
            ?.takeIf { it.isNotBlank() && local == null }
            ?.trim()

        if (local != null) {
            if (memorySnapshot != null && cameraModelsSnapshotAtMs == local.snapshotAtMs) {
                return Result.success(
                    localCameraPage(memorySnapshot, local.snapshotAtMs, local.offset, limit)
                )
            }
        } else if (cursor.isNullOrBlank() && memorySnapshot != null) {
            // First page: serve from memory instead of refetching
            return Result.success(
                localCameraPage(memorySnapshot, cameraModelsSnapshotAtMs, 0, limit)
            )
        }

        // Remote pages get absolute URLs and a trimmed cursor but are not merged into the memory
        // snapshot.
        return runCatching {
            fetchCameraModelsPageRemote(logoAppearance, apiCursor, limit)
        }.mapCatching { dto ->
            val sample = dto.items
            val withUrls = sample.map { it.withAbsoluteUrls() }
            dto.copy(
                items = withUrls,
                nextCursor = dto.nextCursor?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }

    suspend fun fetchFilmModelSampleImages(filmModelId: String): List<FilmModelSampleImageDto> =
        fetchIntroSampleImages(filmModelId) { modelId ->
            api.getFilmModelSampleImages(modelId)
        }

    /**
     * Fetch film models and persist the catalog.
     * Returns an error message to show the user, or null on success. One runs at a time: an overlapping refresh
     * read the cursor that the other stored but the list from before it, and stored an empty catalog.
     */
    suspend fun fetchFilmModels(forceRefresh: Boolean): String? = filmModelsLock.withLock { fetchFilmModelsLocked(forceRefresh) }

    /**
     * Mutex is not reentrant: code running under this lock must not call fetchFilmModels again, or
     * it waits forever.
     */
    private val filmModelsLock = Mutex()

    private suspend fun fetchFilmModelsLocked(forceRefresh: Boolean): String? {
        // Without forceRefresh, a loaded catalog means success without a request.
        if (!forceRefresh && _filmModels.value.isNotEmpty()) return null

        return try {
            val locale = SelrotecUtils3.getEffectiveLocale(context)
            val logoAppearance = SelrotecUtils3.getThemeName(context)
            // Read inside the lock, so the list the delta is applied to matches the cursor saved
            // by the previous run.
            val current = _filmModels.value

            val models = syncCatalogDelta(
                current = current,
                idOf = FilmModel::id,
                keys = FILM_SYNC_KEYS,
                fetchFull = { api.getFilmModels(locale, logoAppearance) },
                fetchPage = { state ->
                    api.getFilmModelsDelta(
                        locale,
                        logoAppearance,
                        cursorUpdatedAt = state.cursorUpdatedAt,
                        cursorId = state.cursorId,
                        clientCatalogVersion = state.catalogVersion,
                        clientSortVersion = state.sortVersion,
                    )
                },
                normalize = { filmModelsWithAbsoluteUrls(it) },
            )

            // Debug: log coverUrls status
            val multiCount = models.count { (it.coverUrls?.size ?: 0) > 1 }
            if (multiCount > 0) {
                val multiModels = models.filter { (it.coverUrls?.size ?: 0) > 1 }
                Log.d("FilmRepository", "📷 coverUrls: $multiCount models with multi-cover: ${multiModels.joinToString(", ") { it.brand }}")
            } else {
                Log.d("FilmRepository", "📷 coverUrls: 0 models with multi-cover (total=${models.size})")
            }

            // The flow is updated before the disk write, so observers see the new list at once.
            _filmModels.value = models

            prefs.edit()
                .putString(KEY_FILM_MODELS, gson.toJson(models))
                .apply()

            null // Success
        } catch (e: HttpException) {
            val code = e.code()
            val errorBody = try {
                e.response()?.errorBody()?.string()
            } catch (bodyError: Exception) {
                null
            }
            val detail = parseErrorMessage(errorBody) ?: "HTTP $code"
            Log.e("FilmRepository", "❌ Fetch models failed: $detail", e)
            detail
        } catch (e: IOException) {
            Log.e("FilmRepository", "❌ Fetch models failed", e)
            if (AppUtils.isNetworkError(e)) {
                "网络连接失败"
            } else {
                e.message ?: "网络连接失败"
            }
        } catch (e: JsonParseException) {
            Log.e("FilmRepository", "❌ Fetch models failed (invalid JSON or wrong response shape)", e)
            "网络异常或服务器暂时不可用，请稍后重试"
        } catch (e: Exception) {
            Log.e("FilmRepository", "❌ Fetch models failed", e)
            e.message ?: "未知错误"
        }
    }


    /**
     * A blank cursor becomes null, which asks for the first page. Items get absolute URLs; nothing
     * is stored.
     */
    suspend fun fetchFilmModelsPage(cursor: String? = null, limit: Int): Result<FilmModelsListResponseDto> {
        return try {
            val locale = SelrotecUtils3.getEffectiveLocale(context)
            val theme = SelrotecUtils3.getThemeName(context)
            val normalizedCursor = cursor?.trim()?.takeIf { it.isNotEmpty() }
            val page = api.getFilmModelsPage(
                locale,
                theme,
                limit,
                normalizedCursor
            )
            Result.success(
                page.copy(
                    items = page.items.map { it.withAbsoluteUrls() },
                    nextCursor = page.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    /**
     * Returns null on success and an error text on failure. Without forceRefresh a non-empty size
     * map counts as loaded and no request is made.
     */
    suspend fun fetchFrameFormatOptionsCatalog(forceRefresh: Boolean): String? {
        if (!forceRefresh) {
            val existing = _frameFormatMasterSizesByDisplayFormat.value
            if (existing.isNotEmpty()) return null
        }
        return try {
            val catalog = api.getFrameFormatOptionsCatalog()
            // The runtime is reset only on a forced refresh, before it is given the new catalog.
            if (forceRefresh) {
                frameCatalogRuntime.reset()
            }
            // The size map is replaced, not merged, so sizes merged from earlier slices are
            // dropped.
            _frameFormatMasterSizesByDisplayFormat.value = catalog.resolveSizesByDisplayFormat()
            frameCatalogRuntime.update(catalog)

            val version = catalog.version?.trim()?.takeIf { it.isNotEmpty() }
            // Only a non-blank version is stored; refreshFrameFormatSliceIfStale compares against
            // it.
            if (version != null) {
                prefs.edit().putString(KEY_FRAME_FORMAT_SLICE_VERSION, version).apply()
            }
            null
        } catch (e: HttpException) {
            val code = e.code()
            val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
            val summary = parseErrorMessage(body) ?: "HTTP $code"
            Log.e(TAG, "❌ Fetch frame format options failed: $summary", e)
            summary
        } catch (e: java.io.IOException) {
            Log.e(TAG, "❌ Fetch frame format options failed", e)
            e.message ?: "网络连接失败"
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch frame format options failed", e)
            e.message ?: "未知错误"
        }
    }

    suspend fun fetchLabSpuByProcess(
        labId: String,
        processCode: String,
        frameFormat: String,
        frameSize: String?,
    ): LabSpuByProcessDto? = try {
        val response = api.getLabSpuByProcess(
            labId,
            processCode,
            frameFormat,
            frameSize,
        )
        // 404 means no SPU for this combination and returns null without a warning; other non-2xx
        // codes are logged and also give null.
        when {
            response.code() == 404 -> null
            response.isSuccessful -> response.body()
            else -> {
                Log.w(TAG, "spu-by-process HTTP ${response.code()} for lab=$labId")
                null
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "spu-by-process failed", e)
        null
    }

    /**
     * Failures give an empty list, the same as a lab with no SPUs.
     */
    suspend fun fetchLabSpus(labId: String): List<LabStoreSpuDto> {
        return try {
            api.getLabSpus(labId)
        } catch (e: Exception) {
            Log.e(TAG, "fetchLabSpus failed", e)
            emptyList()
        }
    }

    /**
     * Without forceRefresh, loaded labs are kept. Failures are only logged, so the flow and disk
     * copy keep their previous contents and the caller gets no error.
     */
    suspend fun fetchLabs(forceRefresh: Boolean) {
        if (!forceRefresh && _labs.value.isNotEmpty()) return
        try {
            // Full fetch on first sync, delta pages afterwards
            val labs = syncCatalogDelta(
                _labs.value,
                Lab::id,
                LABS_SYNC_KEYS,
                { api.getLabs() },
                { state ->
                    api.getLabsDelta(
                        cursorUpdatedAt = state.cursorUpdatedAt,
                        cursorId = state.cursorId,
                        clientCatalogVersion = state.catalogVersion,
                        clientSortVersion = state.sortVersion,
                    )
                },
                { items -> withAbsoluteCoverUrls(this, items) },
            )
            _labs.value = labs
            Log.d(TAG, "✅ Fetch labs success: ${labs.size} items")
            prefs.edit().putString(KEY_LABS, gson.toJson(labs)).apply()
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch labs failed", e)
        }
    }



    /**
     * Labs page with absolute cover URLs and a trimmed cursor; exceptions become Result.failure.
     */
    suspend fun fetchLabsPage(cursor: String? = null, limit: Int): Result<LabsListResponseDto> {
        return runCatching {
            val cur = cursor?.trim()?.takeIf { it.isNotEmpty() }
            val r = api.getLabsPage(limit = limit, cursor = cur)
            r.copy(
                items = r.items.map { lab -> lab.copy(coverUrl = lab.coverUrl.toAbsoluteUrl()) },
                nextCursor = r.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * Same three cases as fetchCameraModelsPage: a matching local cursor, a first page served from
     * memory, and otherwise a remote page. A stale local cursor is sent as a null cursor.
     */
    suspend fun fetchLensModelsPage(
        cursor: String?,
        limit: Int
    ): Result<LensModelsListResponseDto> {
        val memory = lensModelsMemoryCache?.takeIf { it.isNotEmpty() }

        // A local cursor pages through the in-memory snapshot; any other cursor goes to the server
        val localCursor: LensModelsLocalCursor? = LensCursorParser.parse(cursor)
        val cursorRequest = cursor?.trim()?.takeIf { it.isNotEmpty() && localCursor == null }

        if (localCursor != null) {
            if (memory != null && lensModelsSnapshotAtMs == localCursor.fetchedAtMs) {
                return Result.success(
                    localLensPage(
                        snapshot = memory,
                        fetchedAtMs = localCursor.fetchedAtMs,
                        offset = localCursor.offset,
                        limit = limit
                    )
                )
            }
        } else if (cursorRequest == null && memory != null) {
            return Result.success(
                localLensPage(
                    snapshot = memory,
                    fetchedAtMs = lensModelsSnapshotAtMs,
                    offset = 0,
                    limit = limit
                )
            )
        }

        return runCatching {
            getLensModelsPageRemote(
                cursor = cursorRequest,
                limit = limit
            )
        }
    }

    /**
     * The cache is written only after a successful request; request errors reach the caller.
     */
    suspend fun fetchMyOrders(): List<MyOrderDto> =
        api.getMyOrders().also { saveMyOrdersCache(it) }

    suspend fun fetchOrderByToken(token: String): OrderDto =
        api.getOrder(token)

    /**
     * Blank ids return null without a request. Request errors are logged and give null, so
     * refreshOrderStatus falls back to the secret lookup.
     */
    suspend fun fetchOrderRollByUuid(orderUuid: String, rollUuid: String): OrderRollUuidSingleResponse? {
        val ou = orderUuid.trim()
        val ru = rollUuid.trim()
        if (ou.isEmpty() || ru.isEmpty()) return null
        return try {
            api.getOrderRollByUuid(ou, ru)
        } catch (e: Exception) {
            Log.d(TAG, "ℹ️ [OrderRollUUID single] failed orderUuid=${ou.take(8)}… rollUuid=${ru.take(8)}…: ${e.message}")
            null
        }
    }

    /**
     * Fetch PRO verification config from server
     * If endpoint doesn't exist (404), fails or returns non-JSON, defaults to enabled = true
     */
    suspend fun fetchProVerificationConfig() {
        // Only a successful response with a body sets the server's value. Every other outcome,
        // including a 404, a non-JSON body or any exception, enables verification.
        try {
            val response = api.getProVerificationConfig()
            if (response.isSuccessful) {
                val config = response.body()
                if (config != null) {
                    proManager.updateServerVerification(config.enabled)
                    Log.d(TAG, "✅ PRO verification config: enabled=${config.enabled}, message=${config.message}")
                } else {
                    // null body -> default to enabled
                    Log.e(TAG, "Failed to fetch PRO verification config: response body is null")
                    proManager.updateServerVerification(true)
                }
            } else {
                // Check if it's a 404 (endpoint not found)
                if (response.code() == 404) {
                    Log.d(TAG, "PRO verification config endpoint not found (404), using default (enabled=true)")
                } else {
                    val errorBody = response.errorBody()?.string()
                    Log.e(TAG, "Failed to fetch PRO verification config: status=${response.code()}, body=$errorBody")
                }
                // Default to enabled
                proManager.updateServerVerification(true)
            }
        } catch (e: JsonSyntaxException) {
            // Server returned non-JSON -> treat as config missing, use default
            Log.w(TAG, "⚠️ PRO verification config: Server returned non-JSON response, using default (enabled=true)")
            proManager.updateServerVerification(true)
        } catch (e: HttpException) {
            // The error body is read and discarded; only the status code is logged.
            e.response()?.errorBody()?.string()
            Log.w(TAG, "⚠️ PRO verification config: HTTP ${e.code()}, using default (enabled=true)")
            // fall back to default (true)
            proManager.updateServerVerification(true)
        } catch (e: Exception) {
            // Any other error while fetching/parsing -> fallback and log briefly
            proManager.updateServerVerification(true)
            Log.w(TAG, "⚠️ PRO verification config: Failed to fetch, using default (enabled=true)", e)
        }
    }

    /**
     * Загрузить модель фотосканера по id
     * @param id Идентификатор модели
     * @return ScannerModelInfo или null при пустом id или ошибке
     */
    suspend fun fetchScannerModel(id: String?): ScannerModelInfo? {
        // A successful fetch is stored in scannerModelsById and persisted.
        val normalizedId = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return try {
            api.getScannerModel(normalizedId).also { rememberScannerModel(it) }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Fetch scanner model failed id=$normalizedId", e)
            null
        }
    }



    fun filmModelsBrowseHasMore(): Boolean = filmModelsBrowseHasMore

    fun getAllFilmRolls(): Flow2<List<FilmRollEntity>> = filmRollDao.getAllFilmRolls()

    /** Returns a roll by ID as a suspend function (not Flow). */
    suspend fun getFilmRollByIdSuspend(rollId: String): FilmRollEntity? = filmRollDao.getFilmRollById(rollId)

    

    /**
     * Returns the current sort option used when loading the film rolls list (from shared preferences).
     */
    fun getRollSortOrder(): FilmRollSortOption {
        // An unknown or missing stored value falls back to BY_CREATED_AT.
        val raw = uiPrefs.getString(KEY_ROLL_SORT_ORDER, FilmRollSortOption.BY_CREATED_AT.prefValue)
        return FilmRollSortOption.entries.find { it.prefValue == raw } ?: FilmRollSortOption.BY_CREATED_AT
    }


/**
     * Fetches a single camera model by ID.
     * Returns the DTO with absolute URLs, or null on failure.
     */
    suspend fun fetchSingleCameraModel(id: String): CameraModelDto? {
        // Returns the model without touching the camera cache; recoverCameraModelCoverIfNeeded
        // applies it.
        val trimmed = id.trim()
        if (trimmed.isEmpty()) return null
        return try {
            val theme = SelrotecUtils3.getThemeName(context)
            fetchCameraModelRemote(trimmed, theme).withAbsoluteUrls()
        } catch (e: Exception) {
            DebugLog.logError("❌ Fetch single camera model failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Fetches a single film model from the API by ID.
     * Skips "custom". Returns the model or null on failure.
     */
    suspend fun fetchSingleFilmModel(id: String): FilmModel? {
        // Returns the model without touching the film cache; callers apply it with
        // applySingleFilmModelToCache.
        val trimmed = id.trim()
        if (trimmed.isEmpty() || trimmed == "custom") return null
        return try {
            val locale = SelrotecUtils3.getEffectiveLocale(context)
            val theme = SelrotecUtils3.getThemeName(context)
            api.getFilmModel(trimmed, locale, theme).withAbsoluteUrls()
        } catch (e: Exception) {
            DebugLog.logError("❌ Fetch single film model failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Fetches a single lab from the API by ID.
     * Also applies it to the labs cache. Returns the lab or null on failure.
     */
    suspend fun fetchSingleLab(id: String?): Lab? {
        // Unlike the camera and film single fetches, this one writes the lab into the cache
        // itself.
        val trimmed = id?.trim() ?: ""
        if (trimmed.isEmpty()) return null
        return try {
            val fetched = api.getLab(trimmed)
            val lab = fetched.copy(coverUrl = fetched.coverUrl.toAbsoluteUrl())
            applySingleLabToCache(lab)
            lab
        } catch (e: Exception) {
            DebugLog.logError("❌ Fetch single lab failed id=", trimmed, "FilmRepository", e)
            null
        }
    }

    /**
     * Imports film rolls and triggers a sync if at least one roll was imported.
     */
    suspend fun importFilmRolls(rolls: List<FilmRollEntity>) {
        // Each roll is inserted separately, so one failure does not stop the others. The whole
        // table is read before and after only for logging. A sync is requested only when at least
        // one insert succeeded.
        Log.d("FilmRepository", "📥 [importFilmRolls] Starting import of ${rolls.size} rolls")
        
        // Get current count before import
        val beforeRolls = filmRollDao.getAllFilmRolls().first()
        val beforeCount = beforeRolls.size
        val beforeRollIds = beforeRolls.map { it.id }.toSet()
        Log.d("FilmRepository", "📊 [importFilmRolls] Before import: $beforeCount rolls in database")
        Log.d("FilmRepository", "📊 [importFilmRolls] Before IDs (first 5): ${beforeRollIds.take(5).joinToString(", ")}")
        
        // Split import IDs into new and already existing ones
        val importIds = rolls.map { it.id }.toSet()
        val newIds = importIds - beforeRollIds
        val existingIds = importIds.intersect(beforeRollIds)
        Log.d("FilmRepository", "📊 [importFilmRolls] Import analysis: ${newIds.size} new rolls, ${existingIds.size} existing rolls (will be replaced)")
        
        var successCount = 0
        var errorCount = 0
        
        rolls.forEachIndexed { index, roll ->
            try {
                filmRollDao.insertFilmRoll(roll)
                successCount++
                if ((index + 1) % 10 == 0 || index == rolls.size - 1) {
                    Log.d("FilmRepository", "📥 [importFilmRolls] Progress: ${index + 1}/${rolls.size} rolls imported")
                }
            } catch (e: Exception) {
                errorCount++
                Log.e("FilmRepository", "❌ [importFilmRolls] Failed to import roll ${roll.id}: ${e.message}", e)
            }
        }
        
        // Verify count after import
        val afterRolls = filmRollDao.getAllFilmRolls().first()
        val afterCount = afterRolls.size
        val afterRollIds = afterRolls.map { it.id }.toSet()
        Log.d("FilmRepository", "📊 [importFilmRolls] After import: $afterCount rolls in database")
        Log.d("FilmRepository", "📊 [importFilmRolls] After IDs (first 5): ${afterRollIds.take(5).joinToString(", ")}")
        
        val actualNewCount = afterRollIds - beforeRollIds
        Log.d("FilmRepository", "✅ [importFilmRolls] Import completed: success=$successCount, errors=$errorCount")
        Log.d("FilmRepository", "✅ [importFilmRolls] Result: total before=$beforeCount, total after=$afterCount, actually new=$actualNewCount")
        
        if (actualNewCount.isEmpty() && existingIds.isNotEmpty()) {
            Log.w("FilmRepository", "⚠️ [importFilmRolls] All imported rolls already existed (same IDs). Data may appear unchanged if content is identical.")
        }
        
        if (successCount > 0) {
            syncEngine.get().requestSync()
        }
    }


    /**
     * 通过密钥导入订单信息
     * 从后端获取订单信息并更新本地 FilmRollEntity
     */
    suspend fun importOrderBySecret(
        rollId: String,
        secret: String
    ): OrderDto? {
            // 1. 从本地数据库获取 FilmRollEntity
            val filmRollEntity = filmRollDao.getFilmRollById(rollId)
                ?: return null

        // The order is fetched before anything is written. A failure there is rethrown and the
        // roll stays unchanged.
        try {
            // 2. 调用后端 API 获取订单信息
            val orderDto = api.getOrderForBinding(secret.trim())

            // 3. canonical bind：拉齐 orderUuid/rollUuid/orderItemId 等到本地。
            // 失败时回退到仅 verify-binding 的行为。
            val updatedEntity = try {
                val bindRequest = BindRollCanonicalRequest(
                    rollId = rollId,
                    orderRoute = secret.trim(),
                    orderItemId = filmRollEntity.orderItemId?.takeIf { it.isNotBlank() },
                    rollIndex = filmRollEntity.orderRollIndex,
                    filmModelId = filmRollEntity.modelId?.takeIf { it.isNotBlank() },
                    developmentFilmInfo = filmRollEntity.developmentFilmInfo?.takeIf { it.isNotBlank() },
                    developmentProcess = filmRollEntity.developmentProcess?.takeIf { it.isNotBlank() }
                )
                val bindResponse = api.bindRollCanonical(bindRequest)
                // The line id and slot index are taken from the binding as they are, including
                // null, replacing the stored values. The secret, order UUID and roll UUID fall
                // back to stored values when the response is blank.
                filmRollEntity.copy(
                    secret = bindResponse.roll.rollSecret?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.secret
                        ?: secret.trim(),
                    orderUuid = bindResponse.roll.orderUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: bindResponse.binding.orderUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.orderUuid,
                    orderItemId = bindResponse.binding.orderItemId,
                    rollUuid = bindResponse.roll.rollUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: bindResponse.binding.rollUuid?.trim()?.takeIf { value -> value.isNotEmpty() }
                        ?: filmRollEntity.rollUuid,
                    orderRollIndex = bindResponse.binding.rollIndex
                )
            } catch (e: Exception) {
                Log.d(
                    "FilmRepository",
                    "ℹ️ [importOrderBySecret] bindRollCanonical 未执行或失败，回退为仅 verify-binding 落库: ${e.message}"
                )
                // When the bind request fails, the stored roll goes into updateFilmRollWithOrder
                // unchanged.
                filmRollEntity
            }

            // 4. 更新 FilmRollEntity，合并订单信息
            updateFilmRollWithOrder(updatedEntity, orderDto)

            return orderDto
        } catch (e: Exception) {
            Log.e("FilmRepository", "Failed to import order", e)
            throw e
        }
    }

    /** 移除该卷已拉取菲林格式目录的记录，之后会重新拉取。 */
    fun invalidateFrameFormatCatalogSliceCache(rollId: String) {
        // A blank id is ignored.
        val key = rollId.trim()
        if (key.isNotEmpty()) {
            fetchedFrameCatalogRollIds.remove(key)
        }
    }

    fun labsBrowseHasMore(): Boolean = labsBrowseHasMore

    /**
     * Items are merged rather than replacing the list, so entries from a delta sync that are not
     * on the first page stay visible.
     */
    suspend fun loadFilmModelsFirstPage(): Result<Unit> = runCatching {
        val page = fetchFilmModelsPage(limit = CATALOG_FIRST_PAGE_LIMIT).getOrThrow()
        mergeFilmModelsBrowsePage(page.items)
        filmModelsBrowseCursor = page.nextCursor
        val nextHasMore = page.hasMore && page.nextCursor != null
        filmModelsBrowseHasMore = nextHasMore
    }

    /**
     * Without a cursor this is a successful no-op.
     */
    suspend fun loadFilmModelsNextPage(): Result<Unit> = runCatching {
        val cursor = filmModelsBrowseCursor ?: return@runCatching
        val page = fetchFilmModelsPage(cursor = cursor, limit = CATALOG_NEXT_PAGE_LIMIT).getOrThrow()
        mergeFilmModelsBrowsePage(page.items)
        filmModelsBrowseCursor = page.nextCursor
        val nextHasMore = page.hasMore && page.nextCursor != null
        filmModelsBrowseHasMore = nextHasMore
    }





    /**
     * Same first-page flow for labs, 50 items, merged by id.
     */
    suspend fun loadLabsFirstPage(): Result<Unit> =
        runCatching {
            val r = fetchLabsPage(limit = CATALOG_FIRST_PAGE_LIMIT).getOrThrow()
            mergeLabsBrowsePage(r.items)
            labsBrowseCursor = r.nextCursor
            labsBrowseHasMore = r.hasMore && r.nextCursor != null
        }

    /**
     * A null cursor means no more lab pages and returns success without a request.
     */
    suspend fun loadLabsNextPage(): Result<Unit> =
        runCatching {
            val c = labsBrowseCursor ?: return@runCatching
            val r = fetchLabsPage(cursor = c, limit = CATALOG_NEXT_PAGE_LIMIT).getOrThrow()
            mergeLabsBrowsePage(r.items)
            labsBrowseCursor = r.nextCursor
            labsBrowseHasMore = r.hasMore && r.nextCursor != null
        }

    /**
     * Null when nothing is cached or the JSON cannot be parsed.
     */
    fun loadMyOrdersCache(): List<MyOrderDto>? {
        val json = prefs.getString(myOrdersCacheKey(), null) ?: return null
        return try {
            gson.fromJson(json, MyOrdersCacheType().type)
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
        // Only rolls whose photo count differs after reconciling with the disk gallery are
        // written; the return value counts those writes.
        val gson = Gson()
        var updated = 0
        for (roll in filmRollDao.getAllFilmRollsOnce()) {
            val fixed = FilmRollEntity.reconciledWithDiskGallery(roll, gson)
            if (fixed.photoCount != roll.photoCount) {
                filmRollDao.updateFilmRoll(fixed)
                updated++
            }
        }
        return updated
    }

    /**
     * A failedUrl naming an existing local file returns null, so only missing files and remote
     * URLs (which never exist as files) trigger a fetch. The throttle timestamp is set before
     * fetching, so failed fetches also count against the 3-second window.
     */
    suspend fun recoverCameraModelCoverIfNeeded(
        cameraId: String?,
        failedUrl: String?
    ): CameraModelDto? {
        val id = cameraId?.trim().orEmpty()
        if (id.isEmpty()) return null
        if (!failedUrl.isNullOrBlank()) {
            val f = File(failedUrl)
            if (f.exists()) return null
        }
        val now = System.currentTimeMillis()
        if (now - lastCameraCoverRecoveryAtMs < CAMERA_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS) {
            return null
        }
        lastCameraCoverRecoveryAtMs = now
        val freshModel = fetchSingleCameraModel(id) ?: return null
        applySingleCameraModelToCache(freshModel)
        return freshModel
    }

    /**
     * Same rules as the camera recovery, and "custom" ids are never fetched.
     */
    suspend fun recoverFilmModelCoverIfNeeded(
        modelId: String?,
        failedUrl: String?
    ): FilmModel? {
        val id = modelId?.trim().orEmpty()
        if (id.isEmpty() || id == "custom") return null
        if (!failedUrl.isNullOrBlank()) {
            val f = File(failedUrl)
            if (f.exists()) return null
        }
        val now = System.currentTimeMillis()
        if (now - lastFilmModelCoverRecoveryAtMs < FILM_MODEL_COVER_RECOVERY_MIN_INTERVAL_MS) {
            return null
        }
        lastFilmModelCoverRecoveryAtMs = now
        val freshModel = fetchSingleFilmModel(id) ?: return null
        applySingleFilmModelToCache(freshModel)
        return freshModel
    }

    /**
     * refreshLensModelsCatalog catches Exceptions itself, so this is failure only for other
     * Throwables.
     */
    suspend fun refreshLensModelsSnapshot(): Result<List<LensModelDto>> =
        runCatching { refreshLensModelsCatalog() }


    /**
     * 重新刷新订单信息。
     *
     * 先用 [FilmRollEntity.orderUuid] + [FilmRollEntity.rollUuid] 拉单；缺一或无数据时，
     * 回退到 secret / orderNumber 查询。
     */
    suspend fun refreshOrderStatus(rollId: String): OrderDto? {
        // A missing roll returns null. The UUID lookup runs only when both UUIDs are present; an
        // empty result falls through to the secret or order-number lookup.
        val roll = filmRollDao.getFilmRollById(rollId) ?: return null

        val oid = roll.orderUuid?.trim().orEmpty()
        val rid = roll.rollUuid?.trim().orEmpty()
        if (oid.isNotEmpty() && rid.isNotEmpty()) {
            // 主链路：orderUuid + rollUuid
            val uuidResp = fetchOrderRollByUuid(oid, rid)
            if (uuidResp != null) {
                val uuidOrder = buildOrderFromUuidSingle(roll, uuidResp)
                updateFilmRollWithOrder(roll, uuidOrder, uuidRoll = uuidResp.roll)
                android.util.Log.d(
                    "FilmRepository",
                    "✅ [refreshOrderStatus] UUID 主链路命中 rollId=$rollId orderUuid=${oid.take(8)}…"
                )
                return uuidOrder
            }
        }

        val oldSecret = roll.secret?.trim()?.takeIf { it.isNotEmpty() }
        val oldOrderNo = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
        // The secret is preferred over the order number as the lookup key; a roll with neither
        // returns null.
        val oldQueryKey = oldSecret ?: oldOrderNo ?: return null
        try {
            val order = api.getOrder(oldQueryKey)
            updateFilmRollWithOrder(roll, order)
            return order
        } catch (e: retrofit2.HttpException) {
            // Any HTTP error other than 404 is logged and returns null without changing the roll.
            if (e.code() != 404) {
                android.util.Log.e("FilmRepository", "Failed to refresh order (HTTP ${e.code()})", e)
                return null
            }
            // 404 时改用 orderNumber 再查一次
            val newOrderNo = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
            // With secret "s1" and order number "N9", a 404 on "s1" retries with "N9". When the
            // key was already the order number there is no retry, and the roll keeps its binding.
            if (newOrderNo != null && newOrderNo != oldQueryKey) {
                return try {
                    val order = api.getOrder(newOrderNo)
                    updateFilmRollWithOrder(roll, order)
                    order
                } catch (ex: Exception) {
                    DebugLog.logWarning("订单也许已被删除（404），但根据需求不去解绑 rollId=", rollId, "FilmRepository")
                    null
                }
            } else {
                DebugLog.logWarning("订单也许已被删除（404），但根据需求不去解绑 rollId=", rollId, "FilmRepository")
                return null
            }
        } catch (e: Exception) {
            android.util.Log.e("FilmRepository", "Failed to refresh order", e)
            return null
        }
    }


    /**
     * 批量刷新订单（1次订单批量请求 + 1次规范化批量请求）
     */
    suspend fun refreshOrdersBatch(secretKeyOrderPairs: List<Pair<String, String>>): Map<String, OrderDto> {
        // Each pair is (roll key, order key); the first element is also looked up as a roll id.
        // Pairs (r1,o1), (r2,o1), (r3,o2) give o1→[r1, r2] and o2→[r3], so r1 and r2 get a count
        // of 2 and r3 gets 1.
        if (secretKeyOrderPairs.isEmpty()) return emptyMap()

        return try {
            // 将 secretKeys 按 orderSecretKey 分组，使同一订单的多个胶卷都能更新
            val orderToSecrets = mutableMapOf<String, MutableList<String>>()
            for ((secretKey, orderSecretKey) in secretKeyOrderPairs) {
                orderToSecrets.getOrPut(orderSecretKey) { mutableListOf() }.add(secretKey)
            }

            // 计算每个 secretKey 所属订单的胶卷数量
            val rollCountPerSecretKey = mutableMapOf<String, Int>()
            for ((secretKey, orderSecretKey) in secretKeyOrderPairs) {
                rollCountPerSecretKey[secretKey] = orderToSecrets[orderSecretKey]?.size ?: 1
            }
            
            // 订单 secretKey 去重（保持原始顺序）后传入订单批量 API
            val secretKeysForApi = secretKeyOrderPairs.map { it.second }.distinct()
            // Order keys are de-duplicated in first-seen order, so "o1,o2" is sent once each.
            val secretsParam = secretKeysForApi.joinToString(",")
            val results = api.getOrdersBatch(secretsParam)

            // 按胶卷 secretKey 批量拉取 canonical 数据
            val canonicalParam = secretKeyOrderPairs.map { it.first }.distinct().joinToString(",")
            // A failed canonical batch gives an empty map, and each roll then falls back to the
            // lazy bind inside updateFilmRollWithOrder.
            val canonicalData = try {
                val canonicalResp = api.getRollCanonicalBatch(canonicalParam, System.currentTimeMillis())
                canonicalResp.data
            } catch (e: Exception) {
                Log.d("FilmRepository", "ℹ️ [OrderCanonical] batch fetch failed: ${e.message}")
                emptyMap()
            }

            // 用 UUID 接口批量拉取：传入 (secretKey, orderUuid, rollUuid)
            val orderRollTriples = mutableListOf<Triple<String, String, String>>()
            val secretKeysWithoutUuid = mutableListOf<String>()
            // Rolls lacking either UUID are collected into secretKeysWithoutUuid, but only those
            // with both go to the UUID batch.
            for ((secretKey, _) in secretKeyOrderPairs) {
                val roll = filmRollDao.getFilmRollById(secretKey)
                if (roll == null) continue
                val orderUuid = roll.orderUuid?.trim().orEmpty()
                val rollUuid = roll.rollUuid?.trim().orEmpty()
                if (orderUuid.isNotEmpty() && rollUuid.isNotEmpty()) {
                    orderRollTriples.add(Triple(secretKey, orderUuid, rollUuid))
                } else {
                    secretKeysWithoutUuid.add(secretKey)
                }
            }
            val orderRollUuidBatch = batchFetchOrderRollsByUuid(orderRollTriples)

            val resultMap = mutableMapOf<String, OrderDto>()

            // 按订单更新：对该订单下所有关联的 secretKeys 都更新（不丢失多卷订单的任何一卷）
            for ((orderSecretKey, orderDto) in results) {
                val secretKeysForOrder = orderToSecrets[orderSecretKey] ?: continue
                for (secretKey in secretKeysForOrder) {
                    resultMap[secretKey] = orderDto
                    val roll = filmRollDao.getFilmRollById(secretKey) ?: continue
                    updateFilmRollWithOrder(
                        roll = roll,
                        order = orderDto,
                        canonical = canonicalData[secretKey],
                        uuidRoll = orderRollUuidBatch[secretKey]?.roll,
                        sameSecretRollCount = rollCountPerSecretKey[secretKey] ?: 1
                    )
                }
                if (secretKeysForOrder.size > 1) {
                    Log.d(
                        "FilmRepository",
                        "📋 [OrderBatch] 多卷订单: secret=${orderSecretKey.take(8)}... 关联 ${secretKeysForOrder.size} 个胶卷, 全部已更新"
                    )
                }
            }

            // UUID 批量拉取：未被订单批量结果覆盖的胶卷用其获取到的 roll 更新
            for ((secretKey, item) in orderRollUuidBatch) {
                // UUID results only fill in for rolls that the order batch did not cover.
                if (resultMap.containsKey(secretKey)) continue
                val roll = filmRollDao.getFilmRollById(secretKey) ?: continue
                val orderDto = buildOrderFromUuidSingle(
                    roll,
                    OrderRollUuidSingleResponse(
                        orderUuid = item.orderUuid,
                        rollUuid = item.rollUuid,
                        roll = item.roll
                    )
                )
                updateFilmRollWithOrder(
                    roll = roll,
                    order = orderDto,
                    uuidRoll = item.roll,
                    sameSecretRollCount = rollCountPerSecretKey[secretKey] ?: 1
                )
                resultMap[secretKey] = orderDto
            }

            resultMap
        } catch (e: Exception) {
            // A failed order batch is rethrown; rolls already updated before the failure stay
            // written.
            Log.e("FilmRepository", "Failed to refresh orders batch", e)
            throw e
        }
    }






    /**
     * Returns false when the fetch fails; otherwise the model is merged into the film cache.
     */
    suspend fun refreshSingleFilmModel(id: String): Boolean {
        val model = fetchSingleFilmModel(id) ?: return false
        return applySingleFilmModelToCache(model)
    }

    /**
     * Failures are only logged.
     */
    suspend fun registerPush(orderSecret: String, deviceToken: String, environment: String) {
        try {
            api.registerPush(RegisterPushRequest(orderSecret, deviceToken, environment))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register push", e)
        }
    }

    // Resolves the frame grid as Pair<width, height>; null when no unambiguous match exists.
    fun resolvedFrameSizeGridForRoll(frameFormat: String?, frameSize: String?, frameSizeId: String?): Pair<Double, Double>? {
        // Lookup order: the explicit size id, then an exact size match in the size-id registry
        // along the format chain, then the per-format grid catalogs, then the global catalog, then
        // the master size key in the chain, then the global catalog by master key.
        val masterSizesByFormat = _frameFormatMasterSizesByDisplayFormat.value as Map<String, List<String>>
        val frameCatalogGridByFrameSizeId = frameCatalogRuntime.sizeGridById
        val frameCatalogGridByFormatAndSize = frameCatalogRuntime.sizeGridsByFormat
        val explicitFrameSizeId = frameSizeId?.trim().orEmpty()
        if (explicitFrameSizeId.isNotEmpty()) {
            frameCatalogGridByFrameSizeId[explicitFrameSizeId]?.let { return it }
        }
        val normalizedFormat = frameFormat?.trim().orEmpty()
        if (normalizedFormat.isEmpty()) return null
        val formatChain = frameCatalogRuntime.formatChain(normalizedFormat)
        val normalizedFilmFrameSize = frameSize?.trim().orEmpty()
        // 1) 先按照注册表精确匹配
        if (normalizedFilmFrameSize.isNotEmpty()) {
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
        if (masterSizeKey != null) {
            formatChain.forEach { fmt ->
                frameCatalogGridByFormatAndSize[fmt]?.get(masterSizeKey)?.let { return it }
            }
            frameCatalogGridByFormatAndSize["__GLOBAL__"]?.get(masterSizeKey)?.let { return it }
            // Any other format's entry is used only when it is the single one.
            var matched: Pair<Double, Double>? = null
            // Example: if master key "6x6" exists only under format A, A's grid is returned. If it
            // also exists under format B, the result is null.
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

    /**
     * Same lookup order as resolvedFrameSizeGridForRoll, reading layouts instead of grids,
     * including the rule that an entry from another format is used only when it is the single
     * match.
     */
    fun resolvedFrameSizeLayoutForRoll(frameFormat: String?, frameSize: String?, frameSizeId: String?): Triple<Int, Double, Double>? {
        val masterSizesByFormat = _frameFormatMasterSizesByDisplayFormat.value as Map<String, List<String>>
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
        // A missing roll is ignored. Null arguments overwrite the stored draft fields, so passing
        // null clears them.
        val existing = filmRollDao.getFilmRollById(rollId) ?: return
        val updated = existing.copy(
            developmentFilmInfo = developmentFilmInfo,
            developmentProcess = developmentProcess,
            developmentNotes = developmentNotes,
            developmentScheduledDateAt = developmentScheduledDateAt
        )
        updateFilmRoll(updated)
        Log.d(TAG, "✅ 冲扫草稿已保存 rollId=$rollId")
    }

    /**
     * isNewInsert only chooses whether to log. scheduleSync is called for every save, new or not.
     */
    suspend fun saveFilmRoll(roll: FilmRollEntity) {
        val entity = FilmRollEntity.fromRoll(roll, Gson())
        val isNewInsert = filmRollDao.getFilmRollById(entity.id) == null
        filmRollDao.insertFilmRoll(entity)
        if (isNewInsert) {
            Log.d(
                "SelrotecRollDb",
                "ROLL_DB insert source=local_ui rollId=${roll.id.take(8)}… name=${roll.name.take(40)} cloudSync=${roll.cloudSyncEnabled} scope=${roll.ownerScope}"
            )
        }
        syncEngine.get().scheduleSync()
    }

    /**
     * With fetchedAt 1,000,000 and now 1,300,001, the age 300,001 exceeds 300,000, so a refresh is
     * due. An empty catalog is always due.
     */
    fun scannerCatalogNeedsRefresh(nowMs: Long): Boolean {
        if (scannerCatalog.isEmpty()) return true
        val fetchedAt = scannerCatalogFetchedAtMs
        return fetchedAt <= 0L || nowMs - fetchedAt > SCANNER_CATALOG_REFRESH_INTERVAL_MS
    }

    /**
     * Returns the current list without any request or staleness check.
     */
    fun scannerCatalogSnapshot(): List<ScannerModelInfo> = scannerCatalog


    // ---------- Camera models search ----------

    suspend fun searchCameraModels(query: String, limit: Int): Result<List<CameraModelDto>> {
        // A blank query returns an empty success without a request; otherwise only the items of
        // the first result page are returned.
        val q = query.trim()
        if (q.isBlank()) return Result.success(emptyList())
        return try {
            Result.success(searchCameraModelsPage(q, limit = limit).getOrThrow().items)
        } catch (e: Exception) {
            Log.e("FilmRepository", "searchCameraModels failed", e)
            Result.failure(e)
        }
    }

    suspend fun searchCameraModelsPage(
        query: String,
        cursor: String? = null,
        limit: Int
    ): Result<CameraModelsListResponseDto> {
        val q = query.trim()
        // A blank query returns an empty DTO without a request.
        if (q.isBlank()) return Result.success(CameraModelsListResponseDto())
        return try {
            val theme = ThemeUtils.getThemeName(context)
            val response = searchCameraModelsPageRemote(q, theme, cursor, limit)
            Result.success(
                response.copy(
                    items = response.items.map { it.withAbsoluteUrls() },
                    nextCursor = response.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                )
            )
        } catch (e: Exception) {
            Log.e("FilmRepository", "searchCameraModelsPage failed", e)
            Result.failure(e)
        }
    }

    suspend fun searchLensModelsPage(
        query: String,
        cursor: String?,
        limit: Int
    ): Result<LensModelsListResponseDto> {
        val q = query.trim()
        // A blank query returns an empty DTO; remote errors become Result.failure.
        if (q.isBlank()) return Result.success(LensModelsListResponseDto())
        return runCatching {
            searchLensModelsPageRemote(q, cursor, limit)
        }
    }

    // ---------- Roll Sort Order ----------

    /** Writes [FilmRollSortOption.prefValue] to the UI preferences. */
    fun setRollSortOrder(option: FilmRollSortOption) {
        // The value is stored in the shared UI preferences, so getRollSortOrder returns it
        // whatever backend is active.
        uiPrefs.edit().putString(KEY_ROLL_SORT_ORDER, option.prefValue).apply()
    }

    /**
     * Delegates to the runtime that fetchFrameFormatOptionsCatalog and the contact-sheet slices
     * fill.
     */
    fun sizeMasterCategoryForFormatName(format: String?): String =
        frameCatalogRuntime.sizeMasterCategoryFor(format)

    /**
     * Submit tracking number for a film roll order.
     * The order is looked up by the roll's order number, or by its order UUID when there is none.
     */
    suspend fun submitTracking(rollId: String, trackingNumber: String): OrderDto {
        // error() throws IllegalStateException. The roll and lookup key are checked before the
        // tracking number, and all three checks run before any request.
        val roll = filmRollDao.getFilmRollById(rollId) ?: error("订单信息缺失")

        val lookupKey = roll.orderNumber?.trim()?.takeIf { it.isNotEmpty() }
            ?: roll.orderUuid?.trim()?.takeIf { it.isNotEmpty() }
            ?: error("订单信息缺失")

        val trimmedTracking = trackingNumber.trim()
        if (trimmedTracking.isEmpty()) {
            error("快递单号不能为空")
        }

        return try {
            // The returned order is merged into this roll only; other rolls of the same order are
            // not refreshed here.
            val orderEntity = api.submitTracking(lookupKey, TrackingRequest(trimmedTracking))

            updateFilmRollWithOrder(roll, orderEntity)

            orderEntity
        } catch (e: Exception) {
            Log.e(
                "FilmRepository",
                "Failed to submit tracking rollId=$rollId lookupKey=${lookupKey.take(8)}…",
                e
            )
            throw e
        }
    }



    /**
     * Preference key names for one catalog's sync state; legacySortVersion names the key holding
     * the sort version.
     */
    data class CatalogSyncKeys(
        val cursorUpdatedAt: String,
        val cursorId: String,
        val catalogVersion: String,
        val legacySortVersion: String,
    )

    /**
     * Submit tracking by lookup token and sync related rolls by order number
     * or by a returned secret key matching the roll secret (substring/prefix).
     */
    suspend fun submitTrackingByLookupToken(lookupToken: String, trackingNumber: String): OrderDto {
        /**
         * Every local roll is checked. A roll matches when a returned secret key contains its
         * secret or its secret starts with a key (case-insensitive), or when its order number
         * contains the returned number. Roll secret "AB12" matches key "xxab12yy".
         */
        val token = lookupToken.trim()
        val trackingNo = trackingNumber.trim()
        val response = api.submitTracking(token, TrackingRequest(trackingNo))

        val rolls = filmRollDao.getAllFilmRollsOnce()
        val orderNo = response.orderNumber?.trim().orEmpty()
        val responseSecretKeys = response.items
            ?.flatMap { it.secretKeys ?: emptyList() }
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toSet()
            .orEmpty()

        rolls.forEach { roll ->
            val rollSecret = roll.secret?.trim().orEmpty()
            val matchBySecret = rollSecret.isNotEmpty() && responseSecretKeys.any { key ->
                key.contains(rollSecret, ignoreCase = true) || rollSecret.startsWith(key, ignoreCase = true)
            }
            val matchByOrder = orderNo.isNotEmpty() && roll.orderNumber?.contains(orderNo, ignoreCase = true) == true
            if (matchBySecret || matchByOrder) {
                updateFilmRollWithOrder(roll, response)
            }
        }
        return response
    }

    /**
     * The request result is stored as given. Cancellation is rethrown so a cancelled coroutine
     * stops; other failures keep the previously stored flags.
     */
    suspend fun syncClientConfig() {
        try {
            val response = api.getClientConfig()
            clientConfigStore.saveServerConfig(
                response.baiduNewApiEnabled,
                response.contactSheetFreeEnabled,
                response.contactSheetFreeStartAt,
                response.contactSheetFreeEndAt,
                response.marketingCampaignConfig,
                response.smsBypassLoginEnabled,
                response.smsBypassLoginPhoneAllowlist.orEmpty()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            android.util.Log.w("FilmRepository", "syncClientConfig failed (using cached flags)", e)
        }
    }

    /**
     * Local rolls are not updated here. A non-2xx response throws with its status and body, and a
     * missing body throws as well.
     */
    suspend fun updateDevelopmentOrder(
        orderSecret: String,
        items: List<CreateOrderItemPayload>,
        developmentFilmInfo: String?,
        developmentProcess: String?,
        phoneNumber: String,
        skuId: String? = null
    ): OrderDto {
        val request = CreateOrderRequest(
            developmentFilmInfo = developmentFilmInfo,
            developmentProcess = developmentProcess,
            phoneNumber = phoneNumber,
            items = items,
            skuId = skuId
        )
        val response = api.updateOrder(orderSecret, request)
        if (!response.isSuccessful) {
            val body = response.errorBody()?.string() ?: "更新订单失败"
            throw Exception("更新订单失败: ${response.code()} $body")
        }
        return response.body() ?: throw Exception("更新订单失败: 空响应")
    }

    suspend fun updateFilmRoll(roll: FilmRollEntity) {
        // The server version stays the one a push stored since the caller read the roll.
        val stored = filmRollDao.getFilmRollById(roll.id)?.serverVersion ?: roll.serverVersion
        val merged = FilmRollEntity.normalizeForUpdate(roll.copy(serverVersion = stored), Gson())
        filmRollDao.updateFilmRoll(merged)
        // Pending changes are flushed after every write. A further non-immediate sync is requested
        // only for cloud-synced rolls marked PENDING_PUSH.
        syncEngine.get().flushPendingChanges()
        if (merged.cloudSyncEnabled && merged.syncStatus == "PENDING_PUSH") {
            syncEngine.get().requestSync(forceRepullLatestPage = false, immediatePush = false)
        }
    }



    // Cursor and version markers of the catalog sync.
    data class CatalogSyncState(
        val cursorUpdatedAt: String? = null,
        val cursorId: String? = null,
        val catalogVersion: String? = null,
        val sortVersion: String? = null
    )

    companion object {
        private const val TAG = "FilmRepository"
        /**
         * toAbsoluteUrl is a private member extension, so with(repository) brings it into scope
         * for this companion helper used by fetchLabs.
         */
        fun withAbsoluteCoverUrls(repository: FilmRepository, labs: List<Lab>): List<Lab> {
            return labs.map { lab ->
                lab.copy(coverUrl = with(repository) { lab.coverUrl.toAbsoluteUrl() })
            }
        }
        /**
         * The id and name written to rolls that have no lab; clearOrderBinding removes this lab
         * along with the order.
         */
        private const val LAB_ID_STATIC = "selrotec_static"
        private const val LAB_NAME_STATIC = "Filmer制作"
    }
}


/**
 * Formats a model as "displayName(n=count)"; the count reads "null" when coverUrls is null.
 */
private fun FilmModel.describeFilmModel(): String {
    return "${displayName}(n=${coverUrls?.size})"
}
