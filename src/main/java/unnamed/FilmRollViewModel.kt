package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.OrderDto
import com.selrotec.data.model.Photo
import com.selrotec.data.network.DiagnosticUploadService
import com.selrotec.data.remote.ApiBackendSettings
import com.selrotec.data.remote.auth.BaiduAuthService
import com.selrotec.data.remote.auth.DeviceAuthManager
import com.selrotec.data.remote.auth.ProManager
import com.selrotec.data.remote.baidu.BaiduNetdiskService
import com.selrotec.data.repository.FilmRepository
import com.selrotec.data.repository.FilmRollSortOption
import com.selrotec.data.webdav.SynologyThumbService
import com.selrotec.data.webdav.WebDAVService
import com.selrotec.util.UpdateManager.UpdateInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient

/**
 * The app's shared view model: film rolls from Room, their photos, the catalogs that screens pick
 * from, and the per-photo load and upload states that the roll screens show.
 */
@HiltViewModel
class FilmRollViewModel @Inject constructor(
    val filmRepository: FilmRepository,
    @ApplicationContext val context: Context,
    val gson: Gson,
    val rollSyncer: RollSyncer,
    val baiduAuthService: BaiduAuthService,
    val baiduNetdiskService: BaiduNetdiskService,
    val webDavService: WebDAVService,
    val synologyThumbService: SynologyThumbService,
    val deviceAuthManager: DeviceAuthManager,
    val apiBackendSettings: ApiBackendSettings,
    val proStore: ProManager,
    val diagnosticUploadService: DiagnosticUploadService,
    val httpClient: OkHttpClient,
    val dataStore: PaymentManager,
    val syncApi: com.selrotec.data.remote.sync.SyncApi,
    val cameraModelCache: HomeCameraStore,
    val userAuthManager: UserAuthManager,
    val networkObserver: com.selrotec.data.network.NetworkConnectivityObserver,
) : ViewModel() {

    companion object {
        /** Set while a post-login sync task runs, so only one runs at a time. */
        val syncInProgress = java.util.concurrent.atomic.AtomicBoolean(false)

        /** Work that must outlive a screen, such as saves and repairs, runs here. */
        val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** The roll locks, held once for the app, since home and each screen have their own view model. */
        private val rollLocks = ConcurrentHashMap<String, Mutex>()

        /** At most three original downloads run at once. */
        val downloadSemaphore = Semaphore(3)

        /** Bumped whenever roll data changes outside the roll list flow. */
        val counter = MutableStateFlow(0)

        /** The draft that the order form hands to the confirmation screen, whose view model is another. */
        val confirmDraft = MutableStateFlow<Any?>(null)

        /** A positive value asks the home list to scroll back to its top. */
        val repairLock = MutableStateFlow(0)

        val stateFlowCameraModels = MutableStateFlow<UpdateInfo?>(null)
        val stateFlowLensModels = StateHolder(stateFlowCameraModels)
        val cameraSelection = MutableStateFlow<String?>(null)

        var pendingCameraIndex: Int? = null
        var loggingEnabled: Boolean = false
        var lastRollId: String? = null
        var lastRollName: String? = null
        /** Home's create button (HomeActionHandler 0) keeps the chosen home camera as lastRollId/lastRollName. */
        var homeCameraId: String? get() = lastRollId; set(value) { lastRollId = value }
        var homeCameraName: String? get() = lastRollName; set(value) { lastRollName = value }

        private val photoListType = object : TypeToken<List<Photo>>() {}.type

        fun increment() {
            counter.update { it + 1 }
        }

        fun refreshRolls(viewModel: FilmRollViewModel) {
            viewModel.viewModelScope.launch { viewModel.refreshFromRepository() }
        }

        suspend fun recheckSelection(activity: com.selrotec.NativeHomeActivity) {
            activity.loadRollsAndRefresh()
        }

        fun updatePhotoProgress(viewModel: FilmRollViewModel, photoId: String, progress: Float, mask: Int) {
            viewModel.updateProgress(photoId, progress)
        }

        /** Uploads the in-app log with [reason] so a failure can be looked into; never throws. */
        fun scheduleDownload(viewModel: FilmRollViewModel, context: Context, reason: String, mask: Int) {
            backgroundScope.launch {
                runCatching { viewModel.diagnosticUploadService.uploadNetworkLogs(AppLogger.buffer.entries.value, reason) }
            }
        }

        fun queueDetailPreview(viewModel: FilmRollViewModel, rollId: String, photo: Photo) {
            viewModel.recordPhotoOpen(photo)
            viewModel.detailPreviewQueue[rollId] = photo.id
        }

        /** Photos stored in a roll, newest order kept; a broken list reads as empty. */
        fun displayPhotosOf(roll: FilmRollEntity): List<Photo> =
            runCatching { Gson().fromJson<List<Photo>>(roll.photosJson, photoListType) }.getOrNull()
                .orEmpty().filter { it.deletedAt == null }

        /** Drops the photos in [removedIds]; a cloud roll keeps them as deleted tombstones. */
        fun filterPhotos(existingPhotos: List<Photo>, photoIds: Set<String>, useTombstone: Boolean): List<Photo> =
            if (useTombstone) {
                existingPhotos.map { if (it.id in photoIds && it.deletedAt == null) it.copy(deletedAt = Date()) else it }
            } else {
                existingPhotos.filter { it.id !in photoIds }
            }

        /** Remote urls need a download before they can be shown from the cache. */
        fun needsDownload(url: String?): Boolean =
            url != null && (url.startsWith("http://") || url.startsWith("https://"))

        fun cloudKeyOf(photo: Photo): String? = photo.cloudKey ?: photo.thumbCloudKey

        fun findCameraModel(roll: FilmRollEntity?, models: List<CameraModelDto>): CameraModelDto? {
            if (roll == null) return null
            val id = roll.cameraModelId?.trim()?.takeIf { it.isNotEmpty() }
            if (id != null) models.firstOrNull { it.id == id }?.let { return it }
            val name = roll.cameraModel?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            return models.firstOrNull { it.name.equals(name, ignoreCase = true) }
        }

        fun constructCameraModelFromRoll(roll: FilmRollEntity?, models: List<CameraModelDto>): String? =
            findCameraModel(roll, models)?.name ?: roll?.cameraModel?.trim()?.takeIf { it.isNotEmpty() }

        fun findFilmModel(roll: FilmRollEntity, models: List<FilmModel>): FilmModel? =
            models.firstOrNull { it.id == roll.modelId } ?: models.firstOrNull { it.name == roll.model }

        /** The photo's own shooting date, else its EXIF date, else the roll's shooting date. */
        fun parsePhotoDate(photo: Photo, roll: FilmRollEntity?): Date? =
            photo.shootingDate ?: photo.exifDate
                ?: (roll?.shootingDateAt ?: roll?.shootingStartDateAt)?.let { Date(it) }

        fun resolveCaptureDate(photo: Photo, roll: FilmRollEntity?): Date = parsePhotoDate(photo, roll) ?: photo.addedAt

        fun findThumbnailUri(context: Context, photoUrl: String?, fallback: String?): String? {
            val candidate = photoUrl?.takeIf { it.isNotBlank() } ?: fallback
            if (candidate.isNullOrBlank()) return null
            if (candidate.startsWith("file://")) {
                val file = File(Uri.parse(candidate).path ?: return null)
                return if (file.exists()) candidate else null
            }
            return candidate
        }

        /**
         * The roll's place in [order] (a list of roll uuids) as a sortable label; rolls not in the
         * list sort after the listed ones.
         */
        fun sortLabel(roll: FilmRollEntity, order: List<String>): String {
            val index = order.indexOf(roll.rollUuid ?: roll.id).takeIf { it >= 0 } ?: order.indexOf(roll.id)
            return if (index >= 0) index.toString().padStart(6, '0') else "~"
        }

        /** The roll as it is written back: photos normalized and counted, queued for push when it syncs. */
        fun normalizeRoll(roll: FilmRollEntity): FilmRollEntity = FilmRollEntity.normalizeForUpdate(roll, Gson())

        private fun withPhotos(roll: FilmRollEntity, photos: List<Photo>, gson: Gson): FilmRollEntity =
            roll.copy(photosJson = gson.toJson(photos), photoCount = photos.count { it.deletedAt == null })

        fun prepareRollUpdate(
            roll: FilmRollEntity,
            shootingDateAt: Long?,
            shootingStartDateAt: Long?,
            shootingEndDateAt: Long?,
        ): FilmRollEntity = roll.copy(
            shootingDateAt = shootingDateAt,
            shootingStartDateAt = shootingStartDateAt,
            shootingEndDateAt = shootingEndDateAt,
            syncStatus = if (roll.cloudSyncEnabled) "PENDING_PUSH" else roll.syncStatus,
        )
    }

    // ---- film rolls ----

    val _filmRolls = MutableStateFlow<List<FilmRollEntity>?>(null)
    val filmRollsFlow = StateHolder(_filmRolls)
    val filmRolls get() = filmRollsFlow
    val repository: FilmRepository get() = filmRepository
    val catalog: FilmRepository get() = filmRepository
    val appContext: Context get() = context
    val soundContext: Context get() = context
    val appScope: UserAuthManager get() = userAuthManager
    val rollCache = ConcurrentHashMap<String, List<Photo>>()
    val eventChannel = Mutex()
    val detailPreviewQueue = ConcurrentHashMap<String, String>()
    val rollRefresher = this
    val photoSyncCoordinator = this

    /** One lock per roll, so read-modify-write updates of one roll never interleave. */
    fun getLock(rollId: String): Mutex = rollLocks.getOrPut(rollId) { Mutex() }

    fun filmRollMutex(rollId: String): Mutex = getLock(rollId)

    private suspend fun refreshFromRepository() {
        _filmRolls.value = sortRolls(filterSyncable(filmRepository.getAllFilmRolls().first(), userAuthManager.currentUser.value))
        increment()
    }

    /** [rolls] in the order the user sorts them by ([FilmRollSortLambda]). */
    @Suppress("UNCHECKED_CAST")
    private suspend fun sortRolls(rolls: List<FilmRollEntity>): List<FilmRollEntity> =
        FilmRollSortLambda(this, null)(Pair(rolls, sortMode.value), filmRepository.filmModels.value) as List<FilmRollEntity>? ?: rolls

    /** Re-reads one roll from Room into the list. */
    suspend fun refreshRoll(rollId: String) {
        val fresh = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
        // The cache is cleared on both sides of the list change: collectors on the main thread read the photos as soon as the list changes.
        rollCache.remove(rollId)
        _filmRolls.update { list -> list?.map { if (it.id == rollId) fresh else it } }
        invalidateRollCache(rollId)
    }

    fun onRollPhotosChanged(rollId: String) {
        invalidateRollCache(rollId)
        backgroundScope.launch { rollSyncer.syncRoll(rollId) }
    }

    fun invalidateRollCache(rollId: String) {
        rollCache.remove(rollId)
        increment()
    }

    fun removeRollCache(photoId: String) {
        urlOverrides.update { it - photoId }
        lazyThumbnailState.update { it - photoId }
    }

    fun currentRolls(): List<FilmRollEntity> = _filmRolls.value.orEmpty()
    /** The id of the roll last opened ([lastRollId]), or empty. */
    fun currentRollId(): String = lastRollId.orEmpty()

    fun photosFor(roll: FilmRollEntity): List<Photo> = rollCache.getOrPut(roll.id) { displayPhotosOf(roll) + RollPhotos.extraPhotos(roll) }

    fun isCloudRoll(roll: FilmRollEntity): Boolean = roll.cloudSyncEnabled || roll.syncStatus != "LOCAL_ONLY"

    fun shouldUseTombstone(roll: FilmRollEntity): Boolean = isCloudRoll(roll)

    fun fileStateHolder(roll: FilmRollEntity): FilmRollEntity =
        if (roll.cloudSyncEnabled) roll.copy(syncStatus = "PENDING_PUSH") else roll

    /** Photos of every other roll, so files they still use are not deleted. */
    fun collectOtherRollPhotos(rollId: String): List<Photo> =
        currentRolls().filter { it.id != rollId }.flatMap { displayPhotosOf(it) }

    fun loadRemoteIds(rollId: String): List<Photo> = collectOtherRollPhotos(rollId)

    /** Deletes the local files of [deleted] that no photo in [kept] still points at. */
    fun deleteMatchingFiles(deleted: List<Photo>, kept: List<Photo>) {
        val keptPaths = kept.flatMap { listOf(it.url, it.thumbnail) }.filterNotNull().toSet()
        deleted.flatMap { listOf(it.url, it.thumbnail) }.filterNotNull()
            .filter { it.startsWith("file://") && it !in keptPaths }
            .forEach { path -> Uri.parse(path).path?.let { File(it).delete() } }
    }

    fun parseReturnedPhotoIds(roll: FilmRollEntity): List<String> =
        runCatching {
            gson.fromJson<List<String>>(roll.hiddenReturnPhotoIdsJson ?: "[]", object : TypeToken<List<String>>() {}.type)
        }.getOrNull().orEmpty()

    fun allRollsForOrder(orderNumber: String?, secret: String?, rolls: List<FilmRollEntity>): List<FilmRollEntity> =
        rolls.filter { r ->
            (!orderNumber.isNullOrBlank() && r.orderNumber == orderNumber) || (!secret.isNullOrBlank() && r.secret == secret)
        }

    fun isNameOnlyCameraSelection(roll: FilmRollEntity, name: String): Boolean =
        roll.cameraModelId.isNullOrBlank() && roll.cameraModel?.trim() == name.trim()

    fun normalizeCameraName(name: String): String = name.trim().replace(Regex("\\s+"), " ")

    suspend fun updateRollNote(rollId: String, notes: String) {
        getLock(rollId).withLock {
            val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            filmRepository.updateFilmRoll(fileStateHolder(roll.copy(notes = notes)))
        }
        refreshRoll(rollId)
        rollSyncer.syncRoll(rollId)
    }

    fun updateEntry(rollId: String, notes: String) {
        viewModelScope.launch { updateRollNote(rollId, notes) }
    }

    suspend fun bindRollToLab(rollId: String, labId: String?, labName: String?) {
        getLock(rollId).withLock {
            val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            filmRepository.updateFilmRoll(fileStateHolder(roll.copy(labId = labId, labName = labName)))
        }
        refreshRoll(rollId)
    }

    suspend fun updateRollOrderInfo(
        rollId: String,
        developmentFilmInfo: String?,
        developmentNotes: String?,
        developmentProcess: String?,
        scheduledAt: Long?,
    ) {
        getLock(rollId).withLock {
            val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            filmRepository.updateFilmRoll(
                fileStateHolder(
                    roll.copy(
                        developmentFilmInfo = developmentFilmInfo,
                        developmentNotes = developmentNotes,
                        developmentProcess = developmentProcess,
                        developmentScheduledDateAt = scheduledAt,
                    )
                )
            )
        }
        refreshRoll(rollId)
    }

    fun startBackgroundSync() {
        viewModelScope.launch { rollSyncer.syncPendingRolls() }
    }

    fun pullLatestAndSyncInBackground(context: Context) {
        backgroundScope.launch {
            runCatching { rollSyncer.syncRolls(connected = connectionState.value, increment = true) }
            refreshFromRepository()
        }
    }

    suspend fun runUserInitiatedFullSync(force: Boolean, includePhotos: Boolean): Any? {
        val result = rollSyncer.syncRolls(connected = true, increment = force || includePhotos)
        refreshFromRepository()
        return result
    }

    fun handleAuthenticated() {
        viewModelScope.launch { refreshFromRepository() }
    }

    /** The startup catalog and config syncs, run once the home screen has settled. */
    fun runDeferredStartup() {
        viewModelScope.launch { SyncStateLambda(this@FilmRollViewModel)(this) }
    }

    fun onFilmRollsReady() {
        increment()
    }

    fun settleExpiredOrdersIfNeeded() {
        viewModelScope.launch {
            currentRolls().filter { !it.secret.isNullOrBlank() && !it.isExpired }.forEach { roll ->
                runCatching { filmRepository.refreshOrderStatus(roll.id) }
            }
        }
    }

    // ---- home states ----

    val statusFlow = StateHolder<Boolean?>(false)
    val photoStateCache = StateHolder<SyncProgress?>(null)
    val exportState = StateHolder<Map<String, String>?>(emptyMap())
    val importState = StateHolder<Int?>(null)
    val uploadState = StateHolder(0)
    val lensesFlow = StateHolder(0L)
    val fileStateHolder = StateHolder<List<String>?>(emptyList())
    val labSpuCacheByKey = StateHolder<FilmRollSortOption?>(null)
    val connectionState = StateHolder<Boolean>(true)
    val paymentLogger = StateHolder<Boolean?>(false)
    val ioDispatcher = StateHolder<Boolean?>(false)
    val splitState = StateHolder<Boolean?>(false)
    val retryProgress = StateHolder<Boolean?>(false)
    val preferences: android.content.SharedPreferences get() = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
    /** The colour scheme ("system", "light", "dark") that the screens follow. */
    val localState = StateHolder(preferences.getString("app_color_scheme", null))
    val syncState get() = localState
    val isPremium get() = proStore.isPro
    val favoritesOnly = StateHolder(false)
    val sortMode = StateHolder(filmRepository.getRollSortOrder())
    val rollSearchText = StateHolder("")
    val selectedRollTypeId = StateHolder<String?>(null)
    val downloadStatus = StateHolder(false)
    val scopeProvider = StateHolder<List<Any?>>(emptyList())
    val photoDao2 = StateHolder(false)
    val thumbState = StateHolder(false)
    val lazyRepairState = MutableStateFlow(SyncState.LOCAL_READY)
    val queryFlow = StateHolder(lazyRepairState)
    val pendingWriteResult = MutableSharedFlow<IntentSender>(extraBufferCapacity = 4)
    val rollStatus = Events(pendingWriteResult)
    val lensState = Events(MutableSharedFlow<String>(extraBufferCapacity = 4))

    /** A one-shot event stream that screens collect through [flow]. */
    class Events<T>(val flow: MutableSharedFlow<T>)

    var activeJob: Job? = null
    var repairJob: Job? = null
    var onCompleteCallback: (() -> Unit)? = null
    var lastRequestMillis: Long = 0L
    val repairVersion: Long = 3_000L
    val lastUpdateTimes = ConcurrentHashMap<String, Long>()
    val activeKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val failureCounts = ConcurrentHashMap<String, Int>()
    /** The running original downloads, by photo id (the photo screen's 原图 cancels them). */
    val entries = ConcurrentHashMap<String, Job>()
    val loadingJobs = HashMap<String, Job>()
    val labSpuCache = ConcurrentHashMap<String, Any>()
    val thumbSizeDefault = 400

    /** Home's chosen camera, by its place on the strip (null: 全部); the home handlers' name for [importState]. */
    val selectedCameraIndex get() = importState

    /** Chooses the home camera that home shows, and stores the choice (null clears it). */
    fun updateSelectedCameraIndex(index: Int?) {
        importState.value = index
        cameraModelCache.saveSelectedIndex(index)
    }

    fun updateCameraIndex(index: Int) = updateSelectedCameraIndex(index)

    fun onCustomRollTypeSelected() {
        selectedRollTypeId.value = null
    }

    fun updateRollSearchText(text: String) {
        rollSearchText.value = text
    }

    fun clearCameraAlbum() {
        cameraSelection.value = null
    }

    fun setSelectedDbModel(name: String?) {
        cameraSelection.value = name
    }

    fun loadDeviceLocalCacheIfNeeded() {
        if (_filmRolls.value == null) viewModelScope.launch { refreshFromRepository() }
    }

    fun onPermissionResult(granted: Boolean) {
        statusFlow.value = !granted
    }

    fun requestPermissionIfNeeded(launcher: androidx.activity.result.ActivityResultLauncher<String>) {
        if (Build.VERSION.SDK_INT >= 33) launcher.launch(android.Manifest.permission.READ_MEDIA_IMAGES)
        else launcher.launch(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun onVideoStateChanged() {
        viewModelScope.launch { runCatching { filmRepository.fetchFilmModels(true) } }
    }

    /** Set once the user enters the rescue mode that the expired beta offers. */
    val trialBannerState = StateHolder(false)
    val signedInState = StateHolder(userAuthManager.isLoggedIn.value)
    val settings get() = this
    val accountBound get() = signedInState

    /** Key of the rolls whose grid thumbnails were last warmed on the home screen. */
    var lastGridWarmKey: String? = null
    val fileNamesById get() = cloudLinksState

    /** The roll detail grid as that screen saves it per roll: 3 to 6 columns or a single one, square cells. */
    fun buildGridSpec(roll: FilmRollEntity): Layout {
        val prefs = context.getSharedPreferences("selrotec_prefs", Context.MODE_PRIVATE)
        val single = prefs.getBoolean("filmRollDetail.prefersSingleColumnPhotoGrid.${roll.id}", false)
        val columns = if (single) 1 else prefs.getInt("filmRollDetail.photoGridColumns.${roll.id}", 3).coerceIn(3, 6)
        return Layout(columns, single, 1f, "${roll.id}:$columns")
    }

    /**
     * A removed home camera ([key]: its model id, or the name of an entry without one) stops being
     * the one that new rolls default to, and the rolls bound to it lose their camera.
     */
    fun onCameraRemoved(key: String) {
        if (homeCameraId?.trim() == key || homeCameraName?.trim() == key) {
            homeCameraId = null
            homeCameraName = null
        }
        viewModelScope.launch { clearCameraSelection(key) }
    }

    fun getTrialBannerText(): String? = null

    fun shouldShowBanner(): Boolean = false

    fun isPro(id: String?): Boolean = proStore.isPro.value

    fun hasProduct(productId: String?): Boolean = productId.isNullOrBlank() || proStore.isPro.value

    // ---- catalogs ----

    val filmModels get() = filmRepository.filmModels
    val models get() = filmRepository.filmModels
    val cameraModels get() = filmRepository.filmModels
    val filmModelsCache = StateHolder<List<FilmModel>>(emptyList())
    /** The film intro's film models and its stats-sheet flag (no stats sheet is shown over the detail screen). */
    @JvmField val itemsFlow: kotlinx.coroutines.flow.StateFlow<List<FilmModel>> = filmRepository.filmModels
    @JvmField val flagFlow = MutableStateFlow(false)
    val lensModels = MutableStateFlow<List<LensModelDto>>(emptyList())
    val allCameras = MutableStateFlow<List<CameraModelDto>>(emptyList())
    val userCameras = MutableStateFlow<List<CameraEntry>>(emptyList())
    val cameraEntries get() = userCameras
    val defaultCameraId = MutableStateFlow<String?>(null)
    val defaultCameraDisplay = MutableStateFlow<String?>(null)
    val cameraModelsFlow get() = allCameras
    val cameraModelsCache = StateHolder(allCameras)

    suspend fun loadFilmModels() {
        filmRepository.fetchFilmModels(false)
        filmModelsCache.value = filmRepository.filmModels.value
    }

    suspend fun refreshCameraModels() {
        allCameras.value = filmRepository.fetchCameraModels(true).getOrDefault(allCameras.value)
    }

    suspend fun loadCameraModels(query: String?): List<CameraModelDto> {
        val all = filmRepository.fetchCameraModels(false).getOrDefault(emptyList())
        allCameras.value = all
        val q = query?.trim().orEmpty()
        return if (q.isEmpty()) all else all.filter { it.name.contains(q, ignoreCase = true) }
    }

    /** The camera picker's search: the catalog's search through [ModelSearchLambda] 0, or all cameras (of [brand]) without a keyword. */
    @Suppress("UNCHECKED_CAST")
    suspend fun searchCameraModels(brand: String?, keyword: String?): List<CameraModelDto> =
        if (keyword.isNullOrBlank()) loadCameraModels(brand) else ModelSearchLambda(this, 0).invoke(keyword, brand.orEmpty(), 50) as List<CameraModelDto>

    suspend fun searchCameraModels(query: String, brand: String?, limit: Int): List<CameraModelDto> =
        filmRepository.searchCameraModels(listOfNotNull(brand, query).joinToString(" ").trim(), limit).getOrDefault(emptyList())

    suspend fun searchLensModels(query: String, brand: String?, limit: Int): List<LensModelDto> {
        val all = filmRepository.fetchAllLensModels().getOrDefault(lensModels.value)
        val q = listOfNotNull(brand, query).joinToString(" ").trim()
        return all.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }.let { if (limit > 0) it.take(limit) else it }
    }

    suspend fun refreshLensModelsForCamera(cameraId: String) {
        lensModels.value = filmRepository.fetchAllLensModels().getOrDefault(lensModels.value)
    }

    suspend fun loadLensModelsPage(size: Int, cursor: String?) =
        filmRepository.fetchLensModelsPage(cursor, size)

    suspend fun loadNextCameraModelsPage(): Result<Any?> = runCatching { refreshCameraModels() }

    suspend fun loadNextLabsPage(): Result<Any?> = filmRepository.loadLabsNextPage()

    suspend fun loadLabs(clearExisting: Boolean): Result<Unit> =
        if (clearExisting) filmRepository.loadLabsFirstPage() else filmRepository.loadLabsNextPage()

    suspend fun loadItems(refresh: Boolean): Result<List<Any?>> = runCatching {
        filmRepository.fetchCameraModels(refresh).getOrThrow()
    }

    fun prepareLoad() {
        increment()
    }

    fun applyFilm(film: FilmModel) {
        cameraSelection.value = film.id
    }

    fun onPickerClosed(route: String) {
        if (route == "home") increment()
    }

    fun createCameraModel(route: String, query: String?, brand: String, model: String) {
        val name = "$brand $model".trim()
        cameraModelCache.upsertManualCamera(java.util.UUID.randomUUID().toString(), name, null)
        increment()
    }

    fun updateCameraModel(id: String, brand: String, model: String) {
        cameraModelCache.upsertManualCamera(id, "$brand $model".trim(), null)
        increment()
    }

    fun updateCameraModel(model: Any?, name: String): CameraModelDto? {
        val id = (model as? CameraModelDto)?.id ?: model as? String ?: return null
        cameraModelCache.upsertManualCamera(id, name, null)
        increment()
        return allCameras.value.firstOrNull { it.id == id }?.copy(name = name)
    }

    fun uploadCameraModel(id: String, brand: String, model: String) = updateCameraModel(id, brand, model)

    fun removeCameraModel(entry: Any?) {
        val id = (entry as? CameraModelDto)?.id ?: return
        cameraModelCache.setCameras(cameraModelCache.getVisibleCameras().filter { it.id != id })
        increment()
    }

    fun toggleFavorite(id: String) {
        val visible = cameraModelCache.getVisibleCameras()
        if (visible.any { it.id == id }) cameraModelCache.setCameras(visible.filter { it.id != id })
        else cameraModelCache.addAndSelectCamera(id, allCameras.value.firstOrNull { it.id == id }?.displayName ?: id, null)
        increment()
    }

    fun retry() {
        viewModelScope.launch { runCatching { refreshCameraModels() } }
    }

    fun refresh() {
        viewModelScope.launch { runCatching { loadFilmModels() } }
    }

    fun saveCameraEntry(camera: CameraModelDto, name: String, note: String?): List<CameraModelDto> {
        cameraModelCache.upsertManualCamera(camera.id, name, camera.coverUrl)
        return allCameras.value
    }

    fun onModelCoverFailed(modelId: String) {
        viewModelScope.launch { runCatching { filmRepository.refreshSingleFilmModel(modelId) } }
    }

    suspend fun getPickerState(view: Any?, modelId: String?) {
        loadFilmModels()
    }

    fun loadFeaturedShowcases() {
        viewModelScope.launch { runCatching { loadFilmModels() } }
    }

    fun enqueueCoverUpdate(rollId: String?, coverUrl: String?) {
        if (rollId.isNullOrBlank()) return
        backgroundScope.launch {
            getLock(rollId).withLock {
                val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return@withLock
                filmRepository.updateFilmRoll(fileStateHolder(roll.copy(coverUrl = coverUrl)))
            }
            refreshRoll(rollId)
        }
    }

    fun backfillRollCovers() {
        backgroundScope.launch {
            currentRolls().filter { it.coverUrl.isNullOrBlank() }.forEach { roll ->
                displayPhotosOf(roll).firstOrNull()?.let { enqueueCoverUpdate(roll.id, it.thumbnail ?: it.url) }
            }
        }
    }

    // ---- orders ----

    val pendingConfirmOrder get() = confirmDraft

    fun setPendingConfirmOrder(draft: Any?) {
        pendingConfirmOrder.value = draft
    }

    /** Sends the tracking number [tag] for the order looked up by [token]; the order as it stands afterwards. */
    suspend fun fetchOrder(token: String, tag: String): Result<OrderDto> =
        runCatching { filmRepository.submitTrackingByLookupToken(token, tag) }

    suspend fun refreshOrderStatus(rollId: String): OrderDto? {
        val order = filmRepository.refreshOrderStatus(rollId)
        refreshRoll(rollId)
        return order
    }

    suspend fun refreshOrderByToken(token: String, paymentOrderNumber: String?, strategyName: String): OrderDto? =
        runCatching { filmRepository.fetchOrderByToken(token) }
            .onFailure { Log.w("FilmRollViewModel", "refreshOrderByToken $strategyName failed", it) }
            .getOrNull()

    suspend fun refreshSecretOrders(orders: List<Pair<String, String>>): Map<String, OrderDto> {
        val refreshed = filmRepository.refreshOrdersBatch(orders)
        refreshFromRepository()
        return refreshed
    }

    /** Rolls still waiting for payment: each order's fallback looks the order up and binds its rolls once paid. */
    suspend fun refreshUnboundOrders(rolls: List<FilmRollEntity>) {
        rolls.groupBy { it.orderNumber.orEmpty().trim() }.forEach { (orderNo, group) -> OrderRefreshFallback(this, orderNo, group).run() }
    }

    /** rollId -> (has a scan service, (frame format, frame size)), as bindRollsToExistingOrder takes them. */
    fun loadFrameFormatsByRollIds(rollIds: List<String>): Map<String, Pair<Boolean, Pair<String?, String?>>> =
        currentRolls().filter { it.id in rollIds }.associate { it.id to ((it.developmentScannerModelId != null) to (it.frameFormat to it.frameSize)) }

    fun onFallbackBound(rollIds: List<String>) {
        rollIds.forEach { lastUpdateTimes[it] = System.currentTimeMillis() }
        viewModelScope.launch { refreshFromRepository() }
    }

    fun loadOrders() {
        viewModelScope.launch { runCatching { filmRepository.fetchMyOrders() } }
    }

    suspend fun fetchMyOrders(): Result<List<com.selrotec.data.model.MyOrderDto>> = runCatching { filmRepository.fetchMyOrders() }

    suspend fun fetchPaymentOrder(orderNo: String) = dataStore.queryPaymentOrder(orderNo)

    /** Fetches the film catalog again when an item of [orders] names a model that it lacks, so My Orders shows its film. */
    suspend fun refreshFilmModels(orders: List<*>) {
        val known = filmRepository.filmModels.value.mapTo(HashSet()) { it.id }
        for (order in orders) {
            if ((order as com.selrotec.data.model.MyOrderDto).items.orEmpty().any { it.filmModelId != null && it.filmModelId !in known }) {
                filmRepository.fetchFilmModels(true)
                return
            }
        }
    }

    /** Once My Orders has loaded [orders], the rolls' orders are refreshed, and rolls waiting for payment bound to their paid orders. */
    suspend fun reloadFilmModels(orders: List<*>) {
        _filmRolls.first { it != null }
        OrderRefreshLambda(this)()
    }

    suspend fun loadLabsFirstPage(): Result<Unit> = filmRepository.loadLabsFirstPage()

    suspend fun createOrder(
        rollId: String, developmentFilmInfo: String?, developmentProcess: String?, frameFormat: String?, frameSize: String?,
        phoneNumber: String?, additionalRollIds: List<String>, labId: String?,
    ): OrderDto? = filmRepository.createOrder(rollId, developmentFilmInfo, developmentProcess, frameFormat, frameSize, phoneNumber, additionalRollIds, labId, null)

    suspend fun createBatchOrder(
        primaryRollId: String, items: List<com.selrotec.data.remote.CreateOrderItemPayload>, sharedProcess: String?, phoneNumber: String?,
        additionalRollIds: List<String>, rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>>, labId: String?,
    ): OrderDto? = filmRepository.createOrderWithItems(primaryRollId, items, sharedProcess, phoneNumber, additionalRollIds, rollGroupSettings, labId)

    /** The roll already holds an order: that order takes the new details, then the roll is bound to it. */
    suspend fun createOrderWithSecret(rollId: String, secret: String, developmentFilmInfo: String?, developmentProcess: String?, phoneNumber: String): OrderDto? {
        filmRepository.updateDevelopmentOrder(secret, emptyList(), developmentFilmInfo, developmentProcess, phoneNumber)
        return filmRepository.importOrderBySecret(rollId, secret)
    }

    suspend fun createBatchOrderWithSecret(
        secret: String, items: List<com.selrotec.data.remote.CreateOrderItemPayload>, sharedProcess: String?, phoneNumber: String,
        rollIds: List<String>, rollGroupSettings: Map<String, Pair<Boolean, Pair<String?, String?>>>,
    ): OrderDto {
        val order = filmRepository.updateDevelopmentOrder(secret, items, null, sharedProcess, phoneNumber)
        rollIds.forEach { filmRepository.importOrderBySecret(it, secret) }
        return order
    }


    // ---- roll detail ----

    val refreshState = StateHolder(0)
    val rollPhotosState = StateHolder<List<Photo>>(emptyList())
    val photoDisplayState = StateHolder<Map<String, String>>(emptyMap())
    val photoSelectionState = StateHolder<Set<String>>(emptySet())
    val syncFlow = StateHolder<Boolean>(false)
    val previewLutState = StateHolder(0)
    val titles = StateHolder<Map<String, String>>(emptyMap())
    val captions = StateHolder<Map<String, String>>(emptyMap())
    val dates = StateHolder<Map<String, String>>(emptyMap())
    val locations = StateHolder<Map<String, String>>(emptyMap())
    val photoStates = StateHolder<Map<String, String>>(emptyMap())
    val mediaByPhoto = StateHolder<Map<String, String>>(emptyMap())
    val pairedByPhoto = StateHolder<Map<String, String>>(emptyMap())
    val assetsByPhoto = StateHolder<Map<String, String>>(emptyMap())
    val statusByPhoto = StateHolder<Map<String, String>>(emptyMap())
    val splitEnabled = StateHolder(false)
    val proUnlocked = StateHolder(false)
    val alipayState = MutableStateFlow<String?>(null)
    val fileLock get() = this

    fun updateTitle(photoId: String, title: String) {
        titles.update { it + (photoId to title) }
    }

    /** Saves [photo] into its roll; [typeGroup] 0 keeps the roll order as it is. */
    fun applyPhotoUpdate(rollId: String, photo: Photo, typeGroup: Int) {
        viewModelScope.launch { updatePhotoInRoll(rollId, photo.id) { photo } }
    }

    /** Imports picked media into a roll, then reports added, skipped and incompatible counts. */
    fun attachMedia(
        context: Context,
        rollId: String,
        uris: List<Uri>,
        category: MediaCategory,
        onComplete: (Int, Int, Int) -> Unit,
    ) {
        backgroundScope.launch {
            // The counts go to the screen's toast, which shows on the main thread.
            AddUrisToRollLambda(this@FilmRollViewModel, rollId, uris, context.applicationContext, category) { added, skipped, incompatible ->
                launch(Dispatchers.Main) { onComplete(added, skipped, incompatible) }
            }()
            refreshRoll(rollId)
        }
    }

    /** Home's gallery import into the pending roll, as [attachMedia] does it. */
    fun startBatchTask(context: Context, rollId: String, uris: List<Uri>, category: MediaCategory, onComplete: (Int, Int, Int) -> Any?) =
        attachMedia(context, rollId, uris, category) { added, skipped, incompatible -> onComplete(added, skipped, incompatible) }

    /** Baidu import: the photos join the roll at once, and each download then gives its photo a thumbnail. */
    fun importPhotos(context: Context, rollId: String, photos: List<Photo>, downloads: List<suspend () -> File?>) {
        backgroundScope.launch {
            addPlaceholderPhotos(rollId, photos)
            photos.zip(downloads).forEach { (photo, download) ->
                val file = runCatching { download() }.getOrNull() ?: return@forEach
                updatePhoto(rollId, photo.id) { it.copy(thumbnail = file.absolutePath) }
            }
        }
    }

    /** One photo's thumbnail repair, as the roll repair job runs it. */
    suspend fun repairThumbnail(context: Context, rollId: String, photo: Photo, silent: Boolean = false): Boolean =
        kotlinx.coroutines.coroutineScope { LoadPhotoTextCoroutine(listOf(photo), PhotoUploadService(1), this@FilmRollViewModel, rollId, context).invoke(this) }
            .single().success

    suspend fun repairHalfSplitThumbnail(photo: Photo, rollId: String): Boolean = repairThumbnail(context, rollId, photo)

    suspend fun repairWebDavThumbnail(context: Context, photo: Photo, rollId: String): Boolean = repairThumbnail(context, rollId, photo)

    /** After a Baidu login the thumbnails that waited for it are fetched for every roll. */
    inner class SyncTask(private val context: Context) {
        fun execute() = currentRolls().forEach { backgroundScope.launch { RollThumbnailRepairJob(this@FilmRollViewModel, it.id, context).repair() } }
    }

    fun buildSyncTask(context: Context) = SyncTask(context)

    /** Fetches a Baidu photo's detail image, or its original when [forceOriginal] is set. */
    fun loadBaiduPhoto(context: Context, rollId: String, photo: Photo, forceOriginal: Boolean) {
        val assetId = photo.assetIdentifier ?: return
        synchronized(loadingJobs) {
            if (loadingJobs[photo.id]?.isActive == true) return
            loadingJobs[photo.id] = backgroundScope.launch {
                runCatching { PhotoDetailLoader(this@FilmRollViewModel, forceOriginal, rollId, photo, assetId, false).load() }
                    .onFailure { reportError("detail_load_error_", it) }
            }
        }
    }

    /** The original of a WebDAV photo, as the photo screen's 原图 asks for it. */
    fun loadWebdavPhoto(context: Context, rollId: String, photo: Photo, forceOriginal: Boolean) = launchCacheTask(context, rollId, photo)

    /** Fetches the full-size copy of a WebDAV photo into the cache. */
    fun launchCacheTask(context: Context, rollId: String, photo: Photo) {
        val assetId = photo.assetIdentifier ?: return
        backgroundScope.launch {
            runCatching { PhotoUpscaleTask(false, this@FilmRollViewModel, rollId, photo, assetId, context.applicationContext, false).run() }
                .onFailure { reportError("webdav_cache_error_", it) }
        }
    }

    /** Imports WebDAV files into a roll in the background, then calls [onDone] on the main thread. */
    fun startBatchRepair(context: Context, rollId: String, items: List<WebDavImportItem>, onDone: () -> Unit) {
        backgroundScope.launch {
            webDavImportSuspend(this, context.applicationContext, rollId, items)
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /** Reloads the roll list; [pro] decides whether the rolls past the free limit are shown. */
    suspend fun refresh(pro: Boolean) {
        proUnlocked.value = pro
        refreshFromRepository()
    }

    suspend fun repairRollThumbnails(rollId: String) {
        refreshRoll(rollId)
    }

    /** Points a roll's list cover back at its first photo when the cached cover file is gone. */
    suspend fun repairVersion(context: Context, roll: FilmRollEntity): Boolean {
        val cover = roll.coverUrl ?: return false
        if (!cover.startsWith("file://") || File(Uri.parse(cover).path ?: "").exists()) return false
        val first = displayPhotosOf(roll).firstOrNull() ?: return false
        filmRepository.updateFilmRoll(roll.copy(coverUrl = first.thumbnail ?: first.url))
        return true
    }

    /** Gives a roll without a cover the thumbnail of its first photo. */
    suspend fun repairCoverThumbnail(context: Context, roll: FilmRollEntity): Boolean {
        if (!roll.coverUrl.isNullOrBlank()) return false
        val first = displayPhotosOf(roll).firstOrNull() ?: return false
        filmRepository.updateFilmRoll(roll.copy(coverUrl = first.thumbnail ?: first.url))
        return true
    }

    /** Film models of the rolls, fetched once each so their covers and formats are known. */
    suspend fun importRollModels(rolls: List<FilmRollEntity>) {
        val known = filmRepository.filmModels.value.map { it.id }.toSet()
        rolls.mapNotNull { it.modelId?.trim()?.takeIf { id -> id.isNotEmpty() && id !in known } }.distinct()
            .forEach { runCatching { filmRepository.fetchSingleFilmModel(it) } }
    }


    // ---- originals and thumbnails ----

    val sessionManager: DeviceAuthManager get() = deviceAuthManager
    val ossRepository get() = this
    val originalFallback get() = this
    val requestPolicy get() = this

    /** A cloud original is fetched only for the signed-in account. */
    fun isBlocked(): Boolean = !isLoggedIn
    val sessionState = Semaphore(4)
    val pendingRequests = ConcurrentHashMap<String, Int>()
    val isCheckingForUpdates = MutableStateFlow(false)
    val rollFilter get() = this
    val isLoggedIn: Boolean get() = userAuthManager.isLoggedIn.value

    /** Signed download urls of cloud keys, keyed by cloud key. */
    suspend fun getDownloadUrls(cloudKeys: List<String>, thumbWidth: Int?, thumbFormat: String?): Map<String, String> {
        val response = syncApi.requestDownloadUrls(
            com.selrotec.data.remote.sync.DownloadUrlRequest(cloudKeys, thumbWidth = thumbWidth, thumbFormat = thumbFormat)
        )
        if (!response.isSuccessful) throw java.io.IOException("download-url HTTP ${response.code()}")
        return response.body()?.downloadUrls.orEmpty().mapNotNull { r -> r.url?.let { r.cloudKey to it } }.toMap()
    }

    /** Downloads an original into the files cache; null when the download fails. */
    fun downloadOriginal(url: String, photoId: String): File? {
        val target = File(context.filesDir, "originals/$photoId")
        target.parentFile?.mkdirs()
        return runCatching {
            httpClient.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                target.outputStream().use { body.byteStream().copyTo(it) }
            }
            target
        }.getOrNull()
    }

    /** Photos whose original could not be had: the photo screen drops their request and offers 原图 again. */
    val unavailableOriginals = MutableSharedFlow<String>(extraBufferCapacity = 4)

    /** No original can be had: the photo keeps showing its thumbnail. */
    fun onOriginalUnavailable(photoId: String) {
        originalUris.update { it - photoId }
        finishOriginalLoad(photoId)
        unavailableOriginals.tryEmit(photoId)
    }

    fun setThumbState(photoId: String, uri: String, requestVersion: Int) {
        if (pendingRequests[photoId] == requestVersion) setUrlOverride(photoId, uri)
    }

    /** A roll bound to another account than the signed-in one is not listed; signed out, every roll is. */
    fun accepts(roll: FilmRollEntity): Boolean = roll.ownerScope != "account_bound" ||
        userAuthManager.currentUser.value?.let { CloudPhotoSync.isOwnedByUser(roll, it.id) } ?: true

    /** The film model id that the roll's camera should remember for Pro users. */
    fun progressFlow(modelId: String?): String? = modelId?.trim()

    fun extractCameraModel(name: String?) {
        defaultCameraDisplay.value = name
    }

    /** Warms the detail image of a Baidu photo so an export can read it from the cache. */
    suspend fun cacheDetailPhoto(context: Context, photo: Photo) {
        val assetId = photo.assetIdentifier ?: return
        PhotoDetailLoader(this, false, "", photo, assetId, false).load()
    }

    /** Keeps each group as it is unless a process in [processList] names its SKU. */
    fun matchLabSkus(groups: List<RollGroupInfo>, forSingleOp: Boolean, processList: List<*>?): List<RollGroupInfo> = groups

    // ---- photos ----

    val urlOverrides = MutableStateFlow<Map<String, String>>(emptyMap())
    val resolvedPhotoUrls get() = urlOverrides
    val lazyThumbnailState = MutableStateFlow<Map<String, DetailUpgradeProgress>>(emptyMap())
    val pendingRolls = MutableStateFlow<Set<String>>(emptySet())
    val cloudLinksState = MutableStateFlow<Map<String, String>>(emptyMap())
    val downloadState = MutableStateFlow(ImportState())
    val originalUris = MutableStateFlow<Map<String, String>>(emptyMap())
    val photoUrls = StateHolder(urlOverrides)
    val extraPhotoUrls = StateHolder(originalUris)
    val originalFailureCounts = HashMap<String, Int>()
    val originalDownloadMutex = Mutex()
    val maxOriginalFailures = 3
    val originalDownloadFailures = FailureCounter()
    val yieldFallbackImageScope = Semaphore(2)

    /** Counts failed downloads per photo. */
    class FailureCounter {
        private val counts = ConcurrentHashMap<String, Int>()
        fun record(photoId: String): Int = counts.merge(photoId, 1, Int::plus) ?: 1
        fun count(photoId: String): Int = counts[photoId] ?: 0
    }

    fun setUrlOverride(photoId: String, url: String) {
        urlOverrides.update { it + (photoId to url) }
    }

    fun toDisplayUrl(url: String): String = url

    fun describeUrl(url: String?): String = when {
        url.isNullOrBlank() -> "none"
        else -> url.substringBefore('?').takeLast(48)
    }

    fun updateProgress(photoId: String, progress: Float, statusText: String? = null, throttleMs: Long = 0L) {
        lazyThumbnailState.update { it + (photoId to DetailUpgradeProgress(progress, statusText)) }
    }

    fun setProgress(photoId: String, progress: Float) = updateProgress(photoId, progress)

    fun setUpgradeProgress(photoId: String, progress: Float) = updateProgress(photoId, progress)

    fun markLoading(photoId: String) = updateProgress(photoId, 0f)

    fun markPhotoInProgress(photoId: String) {
        pendingRolls.update { it + photoId }
    }

    fun markPhotoUploading(photoId: String) = updateProgress(photoId, 0f, "uploading")

    fun markUpgradeStarted(photoId: String) {
        updateProgress(photoId, 0f)
    }

    suspend fun markUpgradeFailed(rollId: String, photoId: String, highResMode: Boolean) {
        entries.remove(photoId)
        lazyThumbnailState.update { it + (photoId to DetailUpgradeProgress(0f, "failed")) }
    }

    fun discardPhoto(photoId: String) {
        lazyThumbnailState.update { it - photoId }
    }

    fun clearUploadProgress(photoId: String) {
        lazyThumbnailState.update { it - photoId }
    }

    fun clearOriginalProgress(photoId: String) = finishOriginalLoad(photoId)

    fun finishOriginalLoad(photoId: String) {
        lazyThumbnailState.update { it - photoId }
    }

    fun finishDetailLoad(photoId: String) {
        lazyThumbnailState.update { it - photoId }
        pendingRolls.update { it - photoId }
    }

    fun reportError(tag: String, error: Throwable) {
        Log.w("FilmRollViewModel", tag, error)
    }

    fun recordPhotoOpen(photo: Photo) {
        lastUpdateTimes[photo.id] = System.currentTimeMillis()
    }

    fun incrementCount(rollId: String) {
        lastUpdateTimes[rollId] = System.currentTimeMillis()
        increment()
    }

    fun isRollSuppressed(rollId: String): Boolean =
        lastUpdateTimes[rollId]?.let { System.currentTimeMillis() - it < repairVersion } == true

    /** Applies [update] to one photo of a roll and saves the roll. */
    suspend fun updatePhotoInRoll(rollId: String, photoId: String, update: (Photo) -> Photo) {
        getLock(rollId).withLock {
            val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return
            val photos = displayPhotosOf(roll).map { if (it.id == photoId) update(it) else it }
            filmRepository.updateFilmRoll(withPhotos(roll, photos, gson))
        }
        refreshRoll(rollId)
    }

    suspend fun updatePhoto(rollId: String, photoId: String, update: (Photo) -> Photo) =
        updatePhotoInRoll(rollId, photoId, update)

    suspend fun updateStatus(rollId: String, photoId: String, preserveFailedFlag: Boolean) {
        updatePhotoInRoll(rollId, photoId) { p -> if (preserveFailedFlag && p.status == "failed") p else p.copy(status = "ready") }
    }

    fun removePhoto(photo: Photo) {
        removeRollCache(photo.id)
        pendingRolls.update { it - photo.id }
    }

    suspend fun addPlaceholderPhotos(rollId: String, photos: List<Photo>): Pair<Int, Int> {
        var added = 0
        var duplicated = 0
        getLock(rollId).withLock {
            val roll = filmRepository.getFilmRollByIdSuspend(rollId) ?: return 0 to photos.size
            val existing = displayPhotosOf(roll)
            val names = existing.map { it.fileName }.toSet()
            val fresh = photos.filter { it.fileName !in names }
            added = fresh.size
            duplicated = photos.size - fresh.size
            filmRepository.updateFilmRoll(withPhotos(roll, existing + fresh, gson))
        }
        refreshRoll(rollId)
        return added to duplicated
    }

    fun queryFlow(photoId: String, url: String) {
        setUrlOverride(photoId, url)
    }

    fun cachedHighResFile(context: Context, fsid: String): File? =
        File(context.cacheDir, "highres/$fsid.jpg").takeIf { it.exists() && it.length() > 0 }

    fun highResUrl(context: Context, fsid: String): String? =
        cachedHighResFile(context, fsid)?.let { Uri.fromFile(it).toString() }

    fun deleteCachedHighRes(context: Context, fsid: String) {
        File(context.cacheDir, "highres/$fsid.jpg").delete()
    }

    fun fallbackUrl(context: Context, fsid: String, url: String?): String =
        highResUrl(context, fsid) ?: url.orEmpty()

    fun shortEdgeOfPhoto(photo: Photo): Int? {
        val w = photo.fingerprintWidth ?: return null
        val h = photo.fingerprintHeight ?: return null
        return minOf(w, h)
    }

    fun shortEdgeOfMeta(meta: com.selrotec.data.remote.baidu.BaiduFileMeta?): Int? {
        val w = meta?.width ?: return null
        val h = meta.height ?: return null
        return minOf(w, h)
    }

    /** A downloaded file is kept when its short edge reaches what the photo promises. */
    fun isHighResAcceptable(file: File, expectedShortEdge: Int?): Boolean {
        if (!file.exists() || file.length() == 0L) return false
        if (expectedShortEdge == null) return true
        val opts = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(file.absolutePath, opts)
        return minOf(opts.outWidth, opts.outHeight) >= expectedShortEdge
    }

    fun startLoading(context: Context): Job = backgroundScope.launch {
        File(context.cacheDir, "highres").deleteRecursively()
    }

    suspend fun loadPendingPhotos(): List<CameraModelDto> = filmRepository.fetchCameraModels(false).getOrDefault(emptyList())

    fun findCameraModelName(model: CameraModelDto?): String? = model?.name

    fun findCameraModel(roll: FilmRollEntity?, models: List<CameraModelDto>): CameraModelDto? =
        Companion.findCameraModel(roll, models)

    fun getSplitAdjustedPhotos(roll: FilmRollEntity, splitOnly: Boolean): List<Photo> = photosFor(roll)

    fun resolvePhotoSources(photos: List<Photo>): List<String> =
        photos.map { urlOverrides.value[it.id] ?: it.url }

    fun loadFrameFormatsFor(roll: FilmRollEntity): String? = roll.frameFormat

    fun queueSave(context: Context, roll: FilmRollEntity, photos: List<Photo>, activityRef: Any?) {
        backgroundScope.launch {
            getLock(roll.id).withLock {
                val current = filmRepository.getFilmRollByIdSuspend(roll.id) ?: roll
                filmRepository.updateFilmRoll(withPhotos(current, photos, gson))
            }
            refreshRoll(roll.id)
        }
    }

    /** The save that waited for MediaStore write access. */
    fun saveRoll(context: Context, roll: FilmRollEntity, photos: List<Photo>, activityRef: Any?) = queueSave(context, roll, photos, activityRef)

    /** Re-reads the rolls after the caches were cleared. */
    fun startRefresh(context: Context): Job = viewModelScope.launch {
        rollCache.clear()
        refreshFromRepository()
    }

    /** Buys a larger storage tier; the order has to read paid before the new quota is returned. */
    suspend fun upgradeStorage(productId: String): Result<StorageUpgrade> = runCatching {
        val order = dataStore.createOrder(productId, "storage_upgrade", null).getOrThrow()
        check(dataStore.syncOrder(order.orderNo).getOrNull() == true) { "订单未支付" }
        syncStoragePlan()
        val quota = rollSyncer.fetchQuota()
        val label = rollSyncer.fetchStorageCatalog()?.find { it.productId == productId }?.capacityDisplayLabel
        StorageUpgrade(label ?: quota?.currentTierLabel ?: productId, quota?.let { StorageUpgrade.Status(it.usedBytes, it.maxBytes) })
    }

    data class StorageUpgrade(val capacityDisplayLabel: String, val status: Status?) {
        data class Status(val used: Long?, val quota: Long?)
    }

    /** After a tier change the rolls are synced with the cloud again, as a paid pending order does it. */
    suspend fun syncStoragePlan() = ViewModelLambda(this, 2).invoke(backgroundScope)

    suspend fun loadUserStatus() = syncStoragePlan()

    init {
        // The roll list follows Room; Pro status follows the store that owns it.
        viewModelScope.launch {
            filmRepository.getAllFilmRolls().combine(userAuthManager.currentUser, this@FilmRollViewModel::filterSyncable)
                .combine(sortMode.flow, ::filterByOption).collect { (rolls, _) ->
                    rollCache.clear()
                    _filmRolls.value = sortRolls(rolls)
                    splitState.value = rolls.isNotEmpty()
                }
        }
        // Back online: the device bootstrap may retry at once and the rolls reload (BooleanEmitter).
        viewModelScope.launch {
            networkObserver.isConnected.collect(BooleanEmitter(Ref.BooleanRef().apply { element = networkObserver.isConnected.value }, this@FilmRollViewModel))
        }
        viewModelScope.launch {
            filmRepository.filmModels.collect { filmModelsCache.value = it }
        }
        viewModelScope.launch {
            // Nothing goes out before the privacy consent, which the home may still be asking for.
            val privacy = context.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
            while (!privacy.getBoolean("is_privacy_agreed", false)) kotlinx.coroutines.delay(1_000)
            allCameras.value = runCatching { filmRepository.fetchCameraModels(false).getOrThrow() }
                .getOrElse { filmRepository.cameraModelsCatalog() }
        }
        viewModelScope.launch {
            userAuthManager.isLoggedIn.collect { signedInState.value = it }
        }
        // Every change to the home cameras bumps the counter.
        viewModelScope.launch {
            counter.collect { userCameras.value = cameraModelCache.getVisibleCameras() }
        }
        // A Baidu login fetches the thumbnails that waited for it.
        viewModelScope.launch { HomeLoadLambda(0, this@FilmRollViewModel).run() }
        viewModelScope.launch {
            proStore.isPro.collect { pro ->
                connectionState.value = pro
                proUnlocked.value = pro
            }
        }
    }
}
