/*
 * Keeps the signed-in user's film rolls in Room and in the cloud in step, and feeds the photo
 * upload queue. Push, pull and document syncs each hold syncLock while they run, so only one of
 * them runs at a time. The pull resumes from a cursor kept in sync_prefs, and the push state of a
 * roll lives in its syncStatus column: PENDING_PUSH, PENDING_DELETE or SYNCED. A roll that is
 * pushed successfully queues its photos for upload. The init block starts long-lived collectors
 * for upload progress, the debounced sync of the two documents, and the saved pause flag.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrotec.data.local.dao.FilmRollDao
import com.selrotec.data.local.dao.PhotoUploadDao
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.local.entity.PhotoUploadTask
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Photo
import com.selrotec.data.remote.sync.CloudFilmRollDto
import com.selrotec.data.remote.sync.FilmModelFavoriteTombstone
import com.selrotec.data.remote.sync.FilmModelFavoritesSyncPayload
import com.selrotec.data.remote.sync.FilmModelFavoritesSyncPutRequest
import com.selrotec.data.remote.sync.HomeCamerasSyncPayload
import com.selrotec.data.remote.sync.HomeCamerasSyncPutRequest
import com.selrotec.data.remote.sync.PushChange
import com.selrotec.data.remote.sync.PushRequest
import com.selrotec.data.remote.sync.QuotaInfo
import com.selrotec.data.remote.sync.QuotaResponse
import com.selrotec.data.remote.sync.ScheduleDowngradeRequest
import com.selrotec.data.remote.sync.ScheduleDowngradeResponse
import com.selrotec.data.remote.sync.StorageProductItem
import com.selrotec.data.remote.sync.UpgradePriceResponse
import com.selrotec.data.remote.sync.SyncApi
import com.selrotec.data.repository.FilmRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Cloud sync of film rolls: pushes rolls marked PENDING_PUSH or PENDING_DELETE, pulls the cloud's
 * changes page by page and merges them into Room, and drives the photo upload queue and its
 * progress state. With each pull it also syncs the home camera strip and the favourite films.
 */
@Singleton
class SyncEngine @Inject constructor(
    @ApplicationContext val context: Context,
    private val syncApi: SyncApi,
    private val filmRollDao: FilmRollDao,
    val photoUploadDao: PhotoUploadDao,
    private val userAuthManager: UserAuthManager,
    private val filmRepository: FilmRepository,
    private val photoStore: PhotoStore,
    private val homeCameraStore: HomeCameraStore,
    private val cloudProxyBackfillStore: CloudProxyBackfillStore,
    private val gson: Gson,
    private val favoritesStore: FilmModelFavoritesStore,
) {
    /**
     * With SupervisorJob, one failed launch does not cancel the other collectors or syncs; all
     * work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The mutex is not reentrant. Code that already holds it calls syncDocumentsLocked, not
     * syncDocuments, because taking the lock a second time would wait forever.
     */
    private val syncLock = Mutex()
    /**
     * This completes when runInitialSyncStage ends, whether or not it threw, so
     * awaitInitialization cannot hang after a failed start.
     */
    private val initialized = CompletableDeferred<Unit>()
    /**
     * Holds the latest debounced push; schedulePush cancels it so that only the newest request
     * runs.
     */
    private var pushJob: Job? = null
    /**
     * Gson needs the full generic type to read photosJson back as List<Photo> and not as a list of
     * maps.
     */
    private val photoListType = object : TypeToken<List<Photo>>() {}.type

    /**
     * Holds the pull cursor, the last sync time, the pause flag, and the Wi-Fi and battery
     * preferences that canUploadNow reads.
     */
    val syncPrefs: SharedPreferences = context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)
    val prefs: SharedPreferences get() = syncPrefs
    val settings = CloudSyncV2Settings(syncPrefs)
    val preferences: CloudSyncV2Settings get() = settings

    /**
     * IDLE until the first pull or auto-pull result arrives; logout sets it back to IDLE.
     */
    val statusFlow = MutableStateFlow(SyncStatus.IDLE)
    val syncStatus: MutableStateFlow<SyncStatus> get() = statusFlow
    /**
     * setSyncActive keeps this in step with statusFlow; it is true while a pull runs.
     */
    private val busy = MutableStateFlow(false)
    val isBusyFlow: StateFlow<Boolean> = busy

    /** Set by the user from the upload queue; kept across restarts. */
    val paused = MutableStateFlow(syncPrefs.getBoolean(KEY_QUEUE_PAUSED, false))
    /**
     * uploadQueuePaused and isPausedByUser both return the same flow as paused.
     */
    val uploadQueuePaused: MutableStateFlow<Boolean> get() = paused
    val isPausedByUser: MutableStateFlow<Boolean> get() = paused
    val uploadQueue = Mutex()
    val stopRequested = MutableStateFlow(false)

    val syncState = MutableStateFlow<SyncProgressState?>(null)
    /**
     * Progress of the current upload run: setOverallProgress stores the file's progress and
     * advances currentFileIndex when a file is done, and setPhotoProgress fills fileProgressMap by
     * photo id.
     */
    var activeUploadCount = 0
    var currentFileIndex = 0
    var currentFileProgress = 0f
    var uploadedBytes = 0L
    var totalBytes = 0L
    var currentFileName: String? = null
    val fileProgressMap = HashMap<String, Float>()
    /**
     * Reads 0 until a pull has succeeded and stored its time.
     */
    val lastSyncTime: Long get() = syncPrefs.getLong(KEY_LAST_SYNC, 0L)

    /** Cloud sync runs only for a signed-in user. */
    val syncEnabled: StateFlow<Boolean> get() = userAuthManager.isLoggedIn

    /** Last known sync state per roll id; dropped when a roll is deleted. */
    val rollSyncStates: MutableMap<String, SyncState> = java.util.concurrent.ConcurrentHashMap()
    val scheduledSyncDelayMs = 1_500L

    /**
     * Runs once for this singleton: the startup sync job, then collectors that last as long as
     * scope.
     */
    init {
        scope.launch { runSyncJob(2) }
        scope.launch {
            // A change in active tasks, rolls or the user rebuilds the progress bundle. The film
            // model list is read only at that moment, so a change to the models alone does not
            // rebuild it. SwitchCollector kind 11 receives each bundle.
            combine(photoUploadDao.observeActiveTasks(), filmRollDao.getAllFilmRolls(), userAuthManager.currentUser) { tasks, rolls, user ->
                SyncProgressRecomputeBundle(tasks, rolls, user?.id, filmRepository.filmModels.value, null, true)
            }.collect(SwitchCollector(11, this@SyncEngine))
        }
        // A change of the home camera strip (each of its actions bumps the view model's counter) or of a star goes up soon after.
        scope.launch { merge(FilmRollViewModel.counter, favoritesStore.changeCounter).debounce(PUSH_DEBOUNCE_MS).collect { syncDocuments(true) } }
        // Every pause change is saved, so paused starts from the saved value after a restart; the
        // first collection writes the loaded value back.
        scope.launch { paused.collect { syncPrefs.edit().putBoolean(KEY_QUEUE_PAUSED, it).apply() } }
    }

    /** Resumes [completion] once the initial sync stage is done; for a caller that drives its own continuation. */
    fun awaitInitialization(completion: Continuation<Any?>): Any? =
        suspend { initialized.await() }.startCoroutineUninterceptedOrReturn(completion)

    /**
     * Resets the upload queue first and then repairs the photo lists. The initialized signal
     * completes even when a step throws.
     */
    suspend fun runInitialSyncStage() {
        try {
            reconcileQueue()
            repairPhotoUrls()
        } finally {
            initialized.complete(Unit)
        }
    }

    /**
     * Only a signed-in user pulls. A successful pull is followed by a debounced, unforced push.
     */
    suspend fun runFollowUpSyncStage() {
        if (!userAuthManager.isLoggedIn.value) return
        if (pullChanges()) schedulePush(false, false)
    }

    /** The sync that follows a save: pushes what was saved, then pulls. */
    suspend fun runScheduledSync() = performSync(true)

    /** Pushes local changes, then pulls; forceRepullLatestPage drops the pull cursor first. */
    fun requestSync(forceRepullLatestPage: Boolean = false, immediatePush: Boolean = false) {
        // Removing the cursor makes the pull start with no since value, so it pages through every
        // roll. Without immediatePush the work waits 1 s first, and unlike schedulePush, earlier
        // requests are not cancelled.
        scope.launch {
            if (forceRepullLatestPage) syncPrefs.edit().remove(KEY_PULL_SINCE).apply()
            if (!immediatePush) delay(PUSH_DEBOUNCE_MS)
            performSync(true)
        }
    }

    /**
     * Launches sync job kind 1 on the engine's scope and returns at once.
     */
    fun scheduleSync() {
        scope.launch { runSyncJob(1) }
    }

    /** Pushes pending rolls after a short pause, so a burst of edits goes up in one request. */
    fun schedulePush(force: Boolean = false, immediate: Boolean = false) {
        // Cancelling the previous job restarts the 1 s wait: three edits 300 ms apart push once,
        // about 1 s after the last edit. A push that is already waiting for the lock or running is
        // cancelled too.
        pushJob?.cancel()
        pushJob = scope.launch {
            if (!immediate) delay(PUSH_DEBOUNCE_MS)
            // force pushes even when signed out, but pushPending then finds no user id and returns
            // false without sending anything.
            if (force || userAuthManager.isLoggedIn.value) pushPending()
        }
    }

    /**
     * Pushes at once, with no debounce, after waiting for the lock.
     */
    suspend fun flushPendingChanges() {
        pushPending()
    }

    suspend fun syncFilmRoll(rollId: String) {
        // Unknown rolls and rolls with cloud sync turned off are ignored.
        val roll = filmRollDao.getFilmRollById(rollId) ?: return
        if (!roll.cloudSyncEnabled) return
        // A roll already marked for deletion keeps PENDING_DELETE, so a later edit cannot undo its
        // deletion.
        if (roll.syncStatus != "PENDING_DELETE") filmRollDao.updateSyncStatus(rollId, "PENDING_PUSH")
        schedulePush(false, false)
    }

    suspend fun syncRoll(rollId: String) = syncFilmRoll(rollId)

    suspend fun syncRollById(rollId: String) = syncFilmRoll(rollId)

    suspend fun pushDeletion(rollId: String, photoId: String) = syncPhotoDeletion(rollId, photoId)

    /** Marks a synced roll for deletion; the next push deletes it in the cloud and then locally. */
    suspend fun markPendingDelete(roll: FilmRollEntity) {
        filmRollDao.updateSyncStatus(roll.id, "PENDING_DELETE")
    }

    suspend fun syncPendingRolls() = pushPending()

    /** Push, then pull; without increment the pull starts again from the first page. */
    suspend fun syncRolls(connected: Boolean, increment: Boolean): Boolean {
        // Offline returns false and leaves the cursor untouched.
        if (!connected) return false
        if (!increment) syncPrefs.edit().remove(KEY_PULL_SINCE).apply()
        return performSync(true)
    }

    /** Pulls the pages the last pull did not reach. */
    suspend fun syncMoreRolls() = pullChanges()

    val isCancelled: Boolean get() = stopRequested.value
    val pullState: SyncEngine get() = this
    val pulling: StateFlow<Boolean> get() = busy

    suspend fun syncPhotoDeletion(rollId: String, photoId: String) {
        // Cancels the photo's upload task before marking the roll for push, so the deleted photo
        // is not uploaded afterwards.
        photoUploadDao.cancel(photoId)
        syncFilmRoll(rollId)
    }

    /**
     * Signed out gives false. The push result is ignored, so the return value reports only the
     * pull.
     */
    private suspend fun performSync(push: Boolean): Boolean {
        if (!userAuthManager.isLoggedIn.value) return false
        if (push) pushPending()
        return pullChanges()
    }

    suspend fun pullFromCloud(): Boolean = pullChanges()

    /** Pulls every page changed since the stored cursor and merges it into the local rolls. */
    suspend fun pullChanges(): Boolean {
        // With no user, this returns false before taking the lock, so the sync status does not
        // change.
        val userId = userAuthManager.currentUser.value?.id ?: return false
        return syncLock.withLock {
            setSyncActive(active = true, error = false)
            try {
                val outcome = pullPages(userId)
                // Runs inside the lock this method already holds, which is why the Locked variant
                // is used. Failures of the documents are logged and do not fail the pull.
                syncDocumentsLocked(false)
                // The cursor moves forward only after every page has merged; a failed pull keeps
                // the old cursor, so the next pull repeats those pages. A pull that returns no
                // rolls also keeps it.
                outcome.pullMaxUpdatedAt?.let { syncPrefs.edit().putString(KEY_PULL_SINCE, it).apply() }
                syncPrefs.edit().putLong(KEY_LAST_SYNC, System.currentTimeMillis()).apply()
                Log.d(TAG, "pull done pages=${outcome.pageCount} merged=${outcome.rollsMerged}")
                setSyncActive(active = false, error = false)
                true
            } catch (e: Exception) {
                Log.w(TAG, "pull failed", e)
                setSyncActive(active = false, error = true)
                false
            }
        }
    }

    /**
     * Syncs the account's two documents, the home camera strip and the favourite films; with
     * [onlyLocalChanges], only when the device changed one since its last sync.
     */
    private suspend fun syncDocuments(onlyLocalChanges: Boolean) {
        // Signed-out users sync no documents.
        if (userAuthManager.isLoggedIn.value) syncLock.withLock { syncDocumentsLocked(onlyLocalChanges) }
    }

    private suspend fun syncDocumentsLocked(onlyLocalChanges: Boolean) {
        // Each document is tried on its own, so a failure of one does not stop the other.
        try { syncHomeCameras(onlyLocalChanges) } catch (e: Exception) { Log.w(TAG, "home cameras sync failed", e) }
        try { syncFilmModelFavorites(onlyLocalChanges) } catch (e: Exception) { Log.w(TAG, "favorites sync failed", e) }
    }

    /** The strip as its document: the shown cameras in their order, named after the catalog, with their aliases and tombstones. */
    private fun localHomeCameras(models: List<CameraModelDto>): HomeCamerasSyncPayload {
        // The visible cameras serve as both camera lists that buildPayload takes, and their ids,
        // with nulls skipped, give the order.
        val shown = homeCameraStore.getVisibleCameras()
        return SharedUtils.buildPayload(shown, shown, models, ArrayList(shown.mapNotNull { it.id }), homeCameraStore.getTombstones(),
            homeCameraStore.getLegacyDerivedIds())
    }

    private suspend fun syncHomeCameras(onlyLocalChanges: Boolean) {
        val store = homeCameraStore
        // A failed catalog fetch falls back to an empty model list, so the sync goes on.
        val models = filmRepository.fetchCameraModels(false).getOrDefault(emptyList())
        val local = localHomeCameras(models)
        // When only local changes count, a fingerprint equal to the last pushed one skips the
        // network call.
        if (onlyLocalChanges && SharedUtils.fingerprint(local, gson) == store.getLastPushedFingerprint()) return
        val response = syncApi.getHomeCameras()
        // A non-2xx reply throws, and syncDocumentsLocked logs it.
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        val remote = response.body()
        // resolveSync weighs the local payload and the last pushed fingerprint and order against
        // the server's payload and timestamp, and chooses upload, apply, merge or no change.
        when (val resolution = SharedUtils.resolveSync(local, store.getLastPushedFingerprint(), remote?.payload, remote?.updatedAt,
            store.getLastServerUpdatedAt(), gson, store.getLastPushedOrder())) {
            is UploadLocal -> pushHomeCameras(resolution.payload)
            is ApplyRemote -> {
                // The fingerprint is taken from the strip as it stands after applying and
                // refreshCameras, so the next local-only check finds no change.
                applyHomeCameras(resolution.payload, models)
                val applied = localHomeCameras(models)
                store.saveSyncMarkers(SharedUtils.fingerprint(applied, gson), remote?.updatedAt)
                store.saveLastPushedOrder(applied.cameraOrder)
            }
            is MergedSync -> {
                // The merged result is stored first, and then the strip is read again and pushed,
                // so the pushed fingerprint matches what is stored on the device.
                applyHomeCameras(resolution.payload, models)
                pushHomeCameras(localHomeCameras(models))
            }
            NoSyncChange -> Unit
        }
    }

    /** Puts [payload] on the strip: its cameras (under their aliases, which refreshCameras names after the catalog), order and tombstones. */
    private fun applyHomeCameras(payload: HomeCamerasSyncPayload, models: List<CameraModelDto>) {
        // A camera with an alias in the payload is stored under that alias as its name; cameras
        // without an alias keep their name.
        homeCameraStore.setCameras(payload.cameras.map { camera -> payload.cameraAliases[camera.id]?.let { camera.copy(name = it) } ?: camera })
        homeCameraStore.saveOrder(payload.cameraOrder)
        homeCameraStore.saveTombstones(payload.tombstones)
        homeCameraStore.refreshCameras(models)
        // Signals the strip change through FilmRollViewModel's counter.
        FilmRollViewModel.increment()
    }

    private suspend fun pushHomeCameras(payload: HomeCamerasSyncPayload) {
        // A missing body throws, so the sync markers are saved only after the server has accepted
        // the payload.
        val body = syncApi.putHomeCameras(HomeCamerasSyncPutRequest(payload)).body() ?: throw IllegalStateException("home cameras push refused")
        homeCameraStore.saveSyncMarkers(SharedUtils.fingerprint(payload, gson), body.updatedAt)
        homeCameraStore.saveLastPushedOrder(payload.cameraOrder)
    }

    /**
     * The favourite films: the local change goes up alone while the account's document is the one
     * of the last sync ([PushLocalFavoritesChange]); else both merge and the merge goes up where it
     * differs ([MergeThenPushAction]). Pending removals go up as tombstones.
     */
    private suspend fun syncFilmModelFavorites(onlyLocalChanges: Boolean) {
        val store = favoritesStore
        // Each pending removal becomes a tombstone stamped with the current time.
        val removals = store.removalIds().map { (id, deletionId) -> FilmModelFavoriteTombstone(id, deletionId, Instant.now().toString()) }
        // Sorting gives the tombstones a fixed order, so the equality checks below do not depend
        // on the order in which removals were added.
        val local = FilmModelFavoritesSyncPayload(store.favoriteIds(), (store.tombstones() + removals).sortedWith(SortComparator(7)))
        val synced = store.syncedPayload()
        // Nothing changed on this device since the last sync, so no request is made.
        if (onlyLocalChanges && local == synced) return
        val response = syncApi.getFilmModelFavorites()
        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
        val remote = response.body()
        val remotePayload = remote?.payload
        // When the server's document changed since the last sync, both sides are merged, and local
        // ids go first if this device has unsynced changes.
        val action: PushAction? = when {
            // An absent or unchanged server document gets the local payload pushed only when it
            // differs from the synced one; otherwise the action is null and nothing happens.
            remotePayload == null || remote.updatedAt == store.syncedUpdatedAt() -> if (local != synced) PushLocalFavoritesChange(local) else null
            else -> MergeThenPushAction(mergeFavorites(local, remotePayload, localFirst = local != synced))
        }
        when (action) {
            is PushLocalFavoritesChange -> pushFavorites(action.payload)
            is MergeThenPushAction -> {
                // The merge is stored and pending removals are cleared before any push, so the
                // removals now exist only as tombstones.
                store.setFavoriteIds(action.payload.modelIds)
                store.setTombstones(action.payload.tombstones)
                store.setRemovalIds(emptyMap())
                // Bumping changeCounter reaches the debounced collector in init, which starts
                // another local-changes document sync. A merge that equals the server document is
                // only recorded as synced; any other merge is pushed.
                store.changeCounter.value++
                if (action.payload != remotePayload) pushFavorites(action.payload) else store.setSynced(action.payload, remote?.updatedAt)
            }
        }
    }

    /** Tombstones join by deletion id, restored where either side restored one; a film with an active one is no favourite. */
    private fun mergeFavorites(local: FilmModelFavoritesSyncPayload, remote: FilmModelFavoritesSyncPayload, localFirst: Boolean): FilmModelFavoritesSyncPayload {
        // Tombstones sharing a deletion id collapse into the first one, which is marked restored
        // if any copy is. For example, local d1 active and remote d1 restored give d1 restored.
        val tombstones = (local.tombstones + remote.tombstones).groupBy { it.deletionId }.values
            .map { same -> same.first().copy(restored = same.any { it.restored }) }.sortedWith(SortComparator(7))
        val removed = tombstones.filter { !it.restored }.map { it.modelId }.toSet()
        // The leading side's order wins because distinct keeps first positions, and then films
        // with active tombstones drop out. For example, local [a,b], remote [b,c] and localFirst
        // give [a,b,c]; an active tombstone for b gives [a,c].
        val ids = if (localFirst) local.modelIds + remote.modelIds else remote.modelIds + local.modelIds
        return FilmModelFavoritesSyncPayload(ids.distinct() - removed, tombstones)
    }

    private suspend fun pushFavorites(payload: FilmModelFavoritesSyncPayload) {
        val body = syncApi.putFilmModelFavorites(FilmModelFavoritesSyncPutRequest(payload)).body() ?: throw IllegalStateException("favorites push refused")
        // Records what the server accepted and clears the pending removals, which travelled up as
        // tombstones.
        favoritesStore.setTombstones(payload.tombstones)
        favoritesStore.setRemovalIds(emptyMap())
        favoritesStore.setSynced(payload, body.updatedAt)
    }

    private suspend fun pullPages(userId: String): PullPagesOutcome {
        // A null cursor makes the first request pull from the start.
        val since = syncPrefs.getString(KEY_PULL_SINCE, null)
        var afterId: String? = null
        var afterUpdatedAt: String? = null
        var maxUpdatedAt: String? = null
        var activeIds: Set<String>? = null
        var pages = 0
        var merged = 0
        // Keyset paging: each request resumes after the id and updatedAt of the previous page's
        // last roll.
        do {
            val response = syncApi.pullFilmRolls(since = since, afterId = afterId, afterUpdatedAt = afterUpdatedAt)
            val body = response.body()
            // Any failed page aborts the whole pull by throwing.
            if (!response.isSuccessful || body == null) throw IllegalStateException("pull failed: HTTP ${response.code()}")
            pages++
            for (dto in body.filmRolls) {
                if (mergeCloudRoll(dto, userId)) merged++
                maxUpdatedAt = CloudPhotoSync.latestTimestamp(maxUpdatedAt, dto.updatedAt)
            }
            // A later page that carries the active id set replaces an earlier one.
            body.allActiveRollIds?.let { activeIds = it.toSet() }
            // An empty page ends the loop even when hasMore is set, so a page without rolls cannot
            // make it spin.
            val last = body.filmRolls.lastOrNull()
            afterId = last?.id
            afterUpdatedAt = last?.updatedAt
        } while (body.hasMore && last != null)
        return PullPagesOutcome(maxUpdatedAt, activeIds, pages, merged)
    }

    /** Returns true when the local row changed. Rolls with unpushed local edits keep them. */
    private suspend fun mergeCloudRoll(light: CloudFilmRollDto, userId: String): Boolean {
        // A roll deleted in the cloud is deleted locally if present; a missing local row counts as
        // no change.
        val local = filmRollDao.getFilmRollById(light.id)
        if (light.deletedAt != null) {
            if (local == null) return false
            filmRollDao.deleteFilmRoll(local)
            return true
        }
        // Unpushed local edits win here; the next push sends them, and the push handles any
        // version conflict.
        if (local != null && (local.syncStatus == "PENDING_PUSH" || local.syncStatus == "PENDING_DELETE")) return false
        // A cloud version equal to or older than the local one is skipped. For example, local 4
        // and cloud 4 skips, while cloud 5 merges.
        if (local != null && local.serverVersion >= light.version) return false
        // When the page leaves out a roll's photos, the full roll is fetched, and a failed fetch
        // aborts the pull.
        val dto = if (light.inlinePhotosOmitted == true) syncApi.getFilmRoll(light.id).body() ?: throw IllegalStateException("roll fetch failed id=${light.id}") else light
        // Local photos are merged with the cloud list, not replaced by it.
        val localPhotos: List<Photo> = local?.let { gson.fromJson<List<Photo>>(it.photosJson, photoListType) } ?: emptyList()
        val photos = CloudPhotoSync.mergeCloudPhotos(localPhotos, dto.photosJson ?: emptyList(), true, true)
        // A roll new to the device needs a base row; its creation time falls back to now when
        // neither cloud time parses.
        val base = local ?: FilmRollEntity(
            id = dto.id, name = dto.name, model = dto.filmModel.orEmpty(), cameraModel = dto.cameraModel,
            isCustom = dto.isCustom, createdAt = parseTime(dto.clientCreatedAt ?: dto.createdAt) ?: System.currentTimeMillis(),
            location = null, photosJson = "[]", photoCount = 0, coverUrl = dto.coverUrl, modelId = dto.filmModelId, labId = dto.labId,
        )
        // Most fields take the cloud value even when it is null. Model, model id, cover, secret
        // and split state keep the local value when the cloud sends none. The row becomes SYNCED
        // at the cloud version and is bound to the account.
        val entity = base.copy(
            name = dto.name, model = dto.filmModel ?: base.model, modelId = dto.filmModelId ?: base.modelId,
            cameraModel = dto.cameraModel, cameraModelId = dto.cameraModelId, lensModel = dto.lensModel, lensModelId = dto.lensModelId,
            lensModelsJson = dto.lensModels?.let { gson.toJson(it) }, isCustom = dto.isCustom,
            shootingStartDateAt = parseTime(dto.shootingStartAt), shootingEndDateAt = parseTime(dto.shootingEndAt),
            location = dto.location?.let { LocationInfoEmbed(it.latitude, it.longitude, it.address, it.country, it.province, it.city, it.district, it.name, it.isWgs84) },
            locationsJson = dto.locations?.let { gson.toJson(it) },
            photosJson = gson.toJson(photos), photoCount = photos.size, coverUrl = dto.coverUrl ?: base.coverUrl,
            labId = dto.labId, labName = dto.labName, frameFormat = dto.frameFormat, frameSize = dto.frameSize, frameSizeId = dto.frameSizeId,
            secret = dto.rollSecret ?: base.secret, orderStatus = dto.orderStatus, orderNumber = dto.orderNumber, trackingNumber = dto.trackingNumber,
            returnPhotosJson = dto.returnPhotosJson?.let { gson.toJson(it) }, notes = dto.notes, photoSortOrder = dto.photoSortOrder,
            developmentScannerModelId = dto.developmentScannerModelId,
            halfFrameSplitStateJson = dto.halfFrameSplitStateJson?.let { gson.toJson(it) } ?: base.halfFrameSplitStateJson,
            cloudSyncEnabled = true, syncStatus = "SYNCED", serverVersion = dto.version, lastSyncedAt = System.currentTimeMillis(),
            ownerScope = "account_bound", ownerUserId = dto.userId ?: userId, pendingLoginMigration = false,
        )
        if (local == null) filmRollDao.insertFilmRoll(entity) else filmRollDao.updateFilmRoll(entity)
        cloudProxyBackfillStore.enqueueMissing(entity)
        return true
    }

    /** Sends every PENDING_PUSH and PENDING_DELETE roll in one push request. */
    private suspend fun pushPending(): Boolean = syncLock.withLock {
        // Signed out gives false and changes nothing.
        val userId = userAuthManager.currentUser.value?.id ?: return@withLock false
        // Only rolls owned by this user are sent.
        val rolls = (filmRollDao.getByCloudSyncStatus("PENDING_PUSH") + filmRollDao.getByCloudSyncStatus("PENDING_DELETE"))
            .filter { CloudPhotoSync.isOwnedByUser(it, userId) }
        // Nothing pending counts as success.
        if (rolls.isEmpty()) return@withLock true
        try {
            // Each change carries the server version its edit is based on and a delete flag.
            val changes = rolls.map { PushChange(it.id, it.serverVersion, toPushData(it), it.syncStatus == "PENDING_DELETE") }
            val response = syncApi.pushFilmRolls(PushRequest(changes))
            val body = response.body()
            // When the whole request fails, every roll stays pending for a retry.
            if (!response.isSuccessful || body == null) {
                Log.w(TAG, "push failed: HTTP ${response.code()}")
                return@withLock false
            }
            val byId = rolls.associateBy { it.id }
            for (result in body.results) {
                // Results for ids that were not sent are ignored.
                val roll = byId[result.id] ?: continue
                if (result.errorCode != null) {
                    Log.w(TAG, "push rejected id=${result.id} code=${result.errorCode} ${result.message}")
                    // A version conflict rebases the unpushed roll on the server's version: the next push sends its edits on top.
                    if (result.errorCode == "VERSION_CONFLICT" && result.serverVersion != null) {
                        // markSynced takes the server's version, and then the roll's pending
                        // status is written again. The edits stay queued and the next push builds
                        // on the newer version.
                        filmRollDao.markSynced(roll.id, result.serverVersion)
                        filmRollDao.updateSyncStatus(roll.id, roll.syncStatus)
                    }
                    continue
                }
                // An accepted deletion removes the local row.
                if (roll.syncStatus == "PENDING_DELETE") filmRollDao.deleteFilmRoll(roll)
                else {
                    // A write made while the push was under way (an upload's cloud key) stays pending for the next push.
                    val changed = filmRollDao.getFilmRollById(roll.id)?.copy(syncStatus = roll.syncStatus) != roll
                    // Without a server version, the local one goes up by one, so 7 becomes 8.
                    filmRollDao.markSynced(roll.id, result.serverVersion ?: roll.serverVersion + 1)
                    if (changed) filmRollDao.updateSyncStatus(roll.id, "PENDING_PUSH")
                    // Only pushed rolls that still exist queue photo uploads.
                    queueUploads(roll)
                }
            }
            true
        } catch (e: Exception) {
            Log.w(TAG, "push error", e)
            false
        }
    }

    /** Queues each photo of a pushed roll whose original is not in the cloud yet; a photo keeps one task. */
    private suspend fun queueUploads(roll: FilmRollEntity) {
        // Takes the photos that CloudPhotoSync selects for upload, minus those that already have a
        // task, so a repeated push queues nothing twice.
        val tasks = photosOf(roll).filter { CloudPhotoSync.markPendingUpload(it) || CloudPhotoSync.isRetryableUpload(it, null) }
            .filter { photoUploadDao.getByPhotoId(it.id) == null }
            .map {
                val contentUri = it.url.startsWith("content://")
                PhotoUploadTask(it.id, roll.id, if (contentUri) it.url else it.url.removePrefix("file://"), if (contentUri) "content_uri" else "file",
                    0L, "image/jpeg", "pending", fileName = it.fileName)
            }
        if (tasks.isEmpty()) return
        photoUploadDao.insertAll(tasks)
        // Scheduling happens once per roll that gained tasks.
        SelrotecHelpers.schedulePhotoUpload(context)
    }

    private fun toPushData(roll: FilmRollEntity): Map<String, Any?> {
        val photos: List<Photo> = try { gson.fromJson<List<Photo>>(roll.photosJson, photoListType) ?: emptyList() } catch (_: Exception) { emptyList() }
        // The keys are the server's field names. Times are sent as ISO-8601 UTC text, and the
        // lists held as JSON text are parsed back so they go up as arrays and not as strings.
        return linkedMapOf(
            "id" to roll.id, "name" to roll.name, "filmModel" to roll.model, "filmModelId" to roll.modelId,
            "cameraModel" to roll.cameraModel, "cameraModelId" to roll.cameraModelId, "lensModel" to roll.lensModel,
            "lensModelId" to roll.lensModelId, "lensModels" to roll.lensModelsJson?.let { gson.fromJson(it, List::class.java) },
            "shootingStartAt" to roll.shootingStartDateAt?.let { Instant.ofEpochMilli(it).toString() },
            "shootingEndAt" to roll.shootingEndDateAt?.let { Instant.ofEpochMilli(it).toString() },
            "isCustom" to roll.isCustom, "frameFormat" to roll.frameFormat, "frameSize" to roll.frameSize, "frameSizeId" to roll.frameSizeId,
            "labId" to roll.labId, "labName" to roll.labName, "location" to roll.location, "locations" to roll.locationsJson?.let { gson.fromJson(it, List::class.java) },
            "photoCount" to roll.photoCount, "coverUrl" to roll.coverUrl, "notes" to roll.notes, "photoSortOrder" to roll.photoSortOrder,
            "orderStatus" to roll.orderStatus, "orderNumber" to roll.orderNumber, "trackingNumber" to roll.trackingNumber, "rollSecret" to roll.secret,
            "developmentScannerModelId" to roll.developmentScannerModelId,
            "photosJson" to with(CloudPhotoSync) { photos.map { it.toCloudPayload() } },
            "returnPhotosJson" to roll.returnPhotosJson?.let { gson.fromJson(it, List::class.java) },
            "halfFrameSplitStateJson" to roll.halfFrameSplitStateJson?.let { gson.fromJson(it, Map::class.java) },
            "clientCreatedAt" to Instant.ofEpochMilli(roll.createdAt).toString(),
        )
    }

    /**
     * Null or unparseable ISO-8601 text gives null.
     */
    private fun parseTime(value: String?): Long? = try { value?.let { Instant.parse(it).toEpochMilli() } } catch (_: Exception) { null }

    /**
     * Retrofit gives no body for a non-2xx reply, so these helpers return null then.
     */
    suspend fun fetchQuota(): QuotaResponse? = syncApi.getQuota().body()

    suspend fun fetchStorageCatalog(): List<StorageProductItem>? = syncApi.getCloudStorageCatalog().body()

    suspend fun fetchUpgradePrice(productId: String): UpgradePriceResponse? = syncApi.getUpgradePrice(productId).body()

    suspend fun downgradeSchedule(productId: String): ScheduleDowngradeResponse? =
        syncApi.scheduleDowngrade(ScheduleDowngradeRequest(productId)).body()

    /** Sync started by the user: push, pull, then upload whatever is queued. */
    suspend fun syncNow(force: Boolean) {
        // The sync result is ignored, so the upload runs either way.
        performSync(true)
        triggerUpload(force, true)
    }

    fun markAutoPullSuccess() {
        statusFlow.value = SyncStatus.CLOUD_READY
    }

    fun markAutoPullFailure() {
        statusFlow.value = SyncStatus.CLOUD_OFFLINE
    }

    /**
     * The error state shows only when the sync is not active.
     */
    fun setSyncActive(active: Boolean, error: Boolean) {
        busy.value = active
        statusFlow.value = when {
            active -> SyncStatus.CLOUD_SYNCING
            error -> SyncStatus.CLOUD_OFFLINE
            else -> SyncStatus.CLOUD_READY
        }
    }

    /** Binds the rolls made before login to the account and turns on their cloud sync, so the next push uploads them. */
    suspend fun handleLogin(userId: String): Boolean = try {
        // Rolls made while signed out move to the user in one update; each is then enabled for
        // cloud sync and marked for push.
        val rolls = filmRollDao.getPendingLoginMigrationRolls()
        if (rolls.isNotEmpty()) filmRollDao.updateOwnership(rolls.map { it.id }, "account_bound", userId, false)
        for (roll in rolls) {
            filmRollDao.updateCloudSyncEnabled(roll.id, true)
            filmRollDao.updateSyncStatus(roll.id, "PENDING_PUSH")
        }
        filmRollDao.backfillAccountBoundOwner(userId)
        true
    } catch (e: Exception) {
        // Any DAO failure returns false, and changes made before it stay.
        Log.w(TAG, "handleLogin failed", e)
        false
    }

    suspend fun cleanupAfterLogout() {
        // Runs only while signed out, so a new login in between skips the clean-up.
        if (userAuthManager.isLoggedIn.value) return
        photoUploadDao.clearActive()
        // Dropping the cursor makes the next account's first pull start from the beginning.
        syncPrefs.edit().remove(KEY_PULL_SINCE).apply()
        statusFlow.value = SyncStatus.IDLE
    }

    /** Cold start: uploads left in uploading go back to pending, failed ones under the limit retry. */
    suspend fun reconcileQueue() {
        // A task left uploading by a killed process cannot finish, so it goes back to pending.
        photoUploadDao.resetAllUploadingToPending()
        // Failed tasks within the retry limit of 5 are queued again.
        photoUploadDao.requeueFailedUnderRetryLimit(MAX_RETRIES)
        // Uploads start now only when the Wi-Fi and battery rules allow them.
        if (photoUploadDao.countPending() > 0 && canUploadNow(false, false)) triggerUpload(false, false)
    }

    /** Rewrites photo lists whose cloud status no longer matches their keys. */
    suspend fun repairPhotoUrls() {
        for (roll in filmRollDao.getAllCloudSyncEnabled()) {
            // Rolls whose photo JSON is null or unreadable are skipped.
            val photos: List<Photo> = try { gson.fromJson<List<Photo>>(roll.photosJson, photoListType) ?: continue } catch (_: Exception) { continue }
            val repaired = CloudPhotoSync.normalizePhotos(photos)
            // Only changed lists are written back.
            if (repaired != photos) filmRollDao.updateFilmRoll(roll.copy(photosJson = gson.toJson(repaired)))
        }
    }

    /**
     * force skips the network and battery rules but not the sign-in check.
     */
    fun shouldUpload(force: Boolean, userInitiated: Boolean): Boolean =
        userAuthManager.isLoggedIn.value && (force || canUploadNow(force, userInitiated))

    /** The Wi-Fi-only and low-battery preferences hold unless the user started the upload. */
    fun canUploadNow(force: Boolean, userInitiated: Boolean): Boolean {
        if (force || userInitiated) return true
        // Both rules are on when never set; with the defaults on mobile data, this returns false.
        if (syncPrefs.getBoolean("syncWifiOnly", true) && !isUnmetered()) return false
        return !(syncPrefs.getBoolean("syncPauseOnLowBattery", true) && isBatteryLow())
    }

    suspend fun performUpload(force: Boolean, userInitiated: Boolean) {
        // Nothing pending means no upload is scheduled.
        if (photoUploadDao.countPending() == 0) return
        // A forced or user-started upload also queues the failed tasks again.
        if (force || userInitiated) photoUploadDao.requeueFailed()
        SelrotecHelpers.schedulePhotoUpload(context)
    }

    fun setOverallProgress(progress: Float, done: Boolean) {
        currentFileProgress = progress
        // The file index advances only after a file's progress is reported as done.
        if (done) currentFileIndex++
    }

    fun setPhotoProgress(photoId: String, progress: Float) {
        fileProgressMap[photoId] = progress
    }

    fun isUnmetered(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network counts as metered, so Wi-Fi-only uploads wait.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }

    fun isUnmeteredNetwork(): Boolean = isUnmetered()

    fun isOnWifi(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isBatteryLow(): Boolean {
        // Registering a null receiver for the sticky battery broadcast returns its last intent and
        // registers nothing.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return false
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Missing extras count as a battery that is not low.
        if (level < 0 || scale <= 0) return false
        val charging = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING
        // A charging battery never counts as low. Level 30 of scale 200 gives 15%, which is low,
        // and 31 also gives 15 by integer division.
        return !charging && level * 100 / scale <= LOW_BATTERY_PERCENT
    }

    private fun photosOf(roll: FilmRollEntity): List<Photo> =
        try { gson.fromJson<List<Photo>>(roll.photosJson, photoListType) ?: emptyList() } catch (_: Exception) { emptyList() }

    /**
     * Cloud-enabled rolls of this user, leaving out rolls awaiting deletion.
     */
    private fun cloudRollsOf(userId: String, rolls: List<FilmRollEntity>) =
        rolls.filter { it.cloudSyncEnabled && it.syncStatus != "PENDING_DELETE" && CloudPhotoSync.isOwnedByUser(it, userId) }

    fun buildRollSummaries(userId: String, rolls: List<FilmRollEntity>, filmModels: List<*>): List<PartialSyncRollSummary> =
        cloudRollsOf(userId, rolls).map { roll ->
            val photos = photosOf(roll)
            // Outstanding photos are those not yet available in the cloud. The remote ones split
            // into those whose import source mentions baidu and the others, and the rest count as
            // local.
            val outstanding = photos.filter { !CloudPhotoSync.isCloudAvailable(it, null) }
            val remote = outstanding.filter { CloudPhotoSync.isRemotePhoto(it) }
            val netdisk = remote.count { it.importSource.orEmpty().contains("baidu", ignoreCase = true) }
            // The synced count is the total minus the outstanding ones, so 36 photos with 4
            // outstanding gives 32.
            PartialSyncRollSummary(
                roll.id, SelrotecUtils.resolveRollDisplayName(roll, filmModels.filterIsInstance<FilmModel>()),
                photos.size - outstanding.size, outstanding.size, outstanding.count { CloudPhotoSync.isLocalImport(it) },
                OutstandingBreakdown(netdisk, remote.size - netdisk, outstanding.size - remote.size),
            )
        }

    fun buildPendingRolls(
        rolls: List<FilmRollEntity>, userId: String, pendingPhotoIds: Set<String>, filmModels: List<*>,
        quota: QuotaInfo?, settings: CloudSyncV2Settings, canIndexSync: Boolean,
    ): List<CloudSyncOutstandingPhotoRow> = cloudRollsOf(userId, rolls).flatMap { roll ->
        photosOf(roll).filter { !CloudPhotoSync.isCloudAvailable(it, null) }.map { photo ->
            val hint = when {
                // The hint gives the first reason that holds: full quota, then uploads turned off,
                // then a remote photo that cannot be index-synced; otherwise it is empty.
                quota?.overQuota == true -> "云端容量已满"
                !settings.uploadEnabled.state.value -> "上传已关闭"
                CloudPhotoSync.isRemotePhoto(photo) && !canIndexSync -> "仅本机可见"
                else -> ""
            }
            // The image falls back from the thumbnail to the URL; the pending flag tells whether
            // the photo's id is in pendingPhotoIds.
            CloudSyncOutstandingPhotoRow(
                photo.id, photo.fileName, CloudPhotoSync.cloudStatusLabel(photo.cloudStatus), photo.thumbnail ?: photo.url,
                photo.importSource, photo.id in pendingPhotoIds, hint, false,
            )
        }
    }

    companion object {
        private const val TAG = "SyncEngine"
        private const val KEY_PULL_SINCE = "pullSince"
        private const val KEY_LAST_SYNC = "lastSyncTime"
        private const val KEY_QUEUE_PAUSED = "uploadQueuePaused"
        /**
         * The wait used by schedulePush, requestSync and the document debounce.
         */
        private const val PUSH_DEBOUNCE_MS = 1_000L
        private const val MAX_RETRIES = 5
        /**
         * Uploads pause at or below this battery percentage unless the battery is charging.
         */
        private const val LOW_BATTERY_PERCENT = 15
    }
}
