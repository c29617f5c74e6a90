/*
 * Collects values emitted to it and handles each one according to kind, casting source to the
 * object that kind works on. The kinds cover a sync trigger, an intent-sender launch, navigation
 * to login, a toast, forwarding to a channel, capturing a single value, location updates,
 * order-state updates for two screens, a WebDAV browser state, and sync progress. emit casts value
 * and source without checking them, so a mismatched kind, source or value fails with
 * ClassCastException while collecting. buildState builds a whole SyncProgressState from a bundle
 * of upload tasks. runExclusiveSync shares AppController.syncInProgress with every other caller,
 * so only one sync runs at a time.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.NativeWebDAVConfigActivity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.WebDAVItem
import kotlin.jvm.internal.Ref
import com.selrotec.data.local.entity.PhotoUploadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.withContext

/**
 * kind picks the branch in emit, and source must match the type that branch casts to, for example
 * a NavController for kind 2 or a Context for kind 3.
 */
class SwitchCollector<T>(
    @JvmField val kind: Byte,
    @JvmField val source: Any,
) : ComponentLifecycle<T> {

    /**
     * Loads the task details on IO, works out the block reasons and counts tasks by status, then
     * publishes one snapshot to repository.syncState.
     */
    suspend fun buildState(bundle: SyncProgressRecomputeBundle) {
        @Suppress("UNCHECKED_CAST")
        val tasks = bundle.tasks as List<PhotoUploadTask>
        val rolls = bundle.allRolls
        val folder = bundle.userId
        val entries = bundle.filmModels
        // UploadDetailsLoader is the block that runs on Dispatchers.IO, and its result is split
        // into summaries, recent items and a details map.
        val (summaries, recent, detailsByKey) = withContext(
            Dispatchers.IO,
            UploadDetailsLoader(tasks, source as PhotoSyncRepository, rolls, folder, entries, bundle, null),
        )
        // Computed once and reused for both failedCount and fileNotFoundCount.
        val failedTasks = tasks.filter { it.status == "failed" }
        val repository = source as PhotoSyncRepository
        // Reasons why queued uploads are currently not progressing
        val reasons = if (tasks.isEmpty()) {
            emptyList()
        } else {
            // LinkedHashSet keeps insertion order, so each reason appears once and in the order it
            // is checked below.
            val set = LinkedHashSet<SyncBlockReason>()
            if (repository.isPausedByUser.value) {
                set.add(SyncBlockReason.PAUSED_BY_USER)
            }
            // A missing service, no active network or no capabilities all count as no internet and
            // add WAITING_NETWORK.
            val connectivity = repository.context.getSystemService("connectivity") as? ConnectivityManager
            val network = connectivity?.activeNetwork
            val capabilities = if (network != null) connectivity.getNetworkCapabilities(network) else null
            val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            if (!hasInternet) {
                set.add(SyncBlockReason.WAITING_NETWORK)
            }
            // Both preferences default to true, so an unset preference still enforces Wi-Fi-only
            // sync and the low-battery pause.
            if (repository.prefs.getBoolean("syncWifiOnly", true) && !repository.isOnWifi()) {
                set.add(SyncBlockReason.WAITING_WIFI)
            }
            if (repository.prefs.getBoolean("syncPauseOnLowBattery", true) && repository.isBatteryLow()) {
                set.add(SyncBlockReason.WAITING_BATTERY)
            }
            if (tasks.any { it.status == "quota_exceeded" }) {
                set.add(SyncBlockReason.WAITING_QUOTA)
            }
            if (tasks.any { it.status == "failed" }) {
                set.add(SyncBlockReason.RETRY_SCHEDULED)
            }
            // Pending work with nothing uploading waits on a schedule; for example, 2 pending
            // tasks with activeUploadCount 0 adds BACKGROUND_SCHEDULED.
            if (tasks.any { it.status == "pending" }) {
                if (repository.activeUploadCount <= 0) {
                    set.add(SyncBlockReason.BACKGROUND_SCHEDULED)
                }
            }
            set.toList()
        }
        val syncState = repository.syncState
        val uploadingCount = tasks.count { it.status == "uploading" }
        val pendingCount = tasks.count { it.status == "pending" }
        val failedCount = failedTasks.size
        // A failed task counts as file-not-found when its lastError contains file_not_found, so
        // this count is never larger than failedCount.
        val fileNotFoundCount = failedTasks.count {
            val lastError = it.lastError
            lastError != null && lastError.contains("file_not_found")
        }
        val quotaExceededCount = tasks.count { it.status == "quota_exceeded" }
        // Status counts come from tasks and byte progress from the repository's live fields;
        // fileProgressMap is copied into a new HashMap so later changes to the repository's map do
        // not show through the published state.
        syncState.value = SyncProgressState(
            uploadingCount,
            pendingCount,
            failedCount,
            fileNotFoundCount,
            quotaExceededCount,
            repository.currentFileIndex,
            repository.currentFileProgress,
            repository.uploadedBytes,
            repository.totalBytes,
            repository.currentFileName,
            tasks,
            detailsByKey,
            summaries,
            recent,
            repository.lastSyncTime,
            HashMap(repository.fileProgressMap),
            reasons,
        )
    }

    /**
     * Returns at once when enabled is false, or when compareAndSet finds the flag already claimed
     * by another sync.
     */
    suspend fun runExclusiveSync(enabled: Boolean) {
        if (!enabled) return
        // Only one sync may run at a time
        if (!AppController.syncInProgress.compareAndSet(false, true)) return
        // The finally block releases the flag even when execute throws or the coroutine is
        // cancelled; without it, every later sync would be skipped.
        try {
            val owner = source as AppController
            owner.buildSyncTask(owner.context).execute()
        } finally {
            AppController.syncInProgress.set(false)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Any kind outside 0 to 10 falls through to else, which treats value as a
        // SyncProgressRecomputeBundle and calls buildState.
        when (kind.toInt()) {
            0 -> runExclusiveSync(value as Boolean)
            // source is invoked as a function with the request built from the emitted
            // IntentSender.
            1 -> (source as ActvelySignalingStore)(IntentSenderRequest.Builder(value as IntentSender).build())
            2 -> {
                val navController: NavController = source as NavController
                // Navigation is skipped when the current route is already login, and
                // launchSingleTop also keeps a second login entry off the stack.
                val route = navController.currentBackStackEntry?.destination?.route
                if (route != "login") {
                    navController.navigate("login") { launchSingleTop = true }
                }
            }
            // A duration of 1 is Toast.LENGTH_LONG.
            3 -> Toast.makeText(source as Context, value as String, 1).show()
            // A null value is replaced by NULL_ELEMENT before sending, and send may suspend until
            // the channel accepts it.
            4 -> (source as ProducerScope<Any?>).channel.send(value ?: NULL_ELEMENT)
            5 -> {
                (source as Ref.ObjectRef<T>).element = value
                throw EarlyExitException(this)
            }

            // A library modifier node's lifecycle collector (frees its graphics layer); the app
            // never collects with kind 6.
            6 -> throw UnsupportedOperationException("library-internal: graphics-layer node lifecycle collector")

            7 -> {
                val info = value as LocationInfo?
                val manager = source as LocationManager
                // A null LocationInfo leaves all three flows unchanged.
                if (info != null) {
                    // activeFlow gets the info, errorFlow its address and retryFlow a Location
                    // built from its coordinates.
                    manager.activeFlow.value = info
                    manager.errorFlow.value = info.address

                    // 创建兼容的Location对象
                    val location = Location("Baidu")
                    // A missing latitude or longitude falls back to 0.0, so even a partial
                    // LocationInfo yields a Location.
                    location.latitude = info.latitude ?: 0.0
                    location.longitude = info.longitude ?: 0.0
                    manager.retryFlow.value = location
                }
            }

            8 -> {
                val hasOrdered = value as Boolean
                val activity = source as NativeDevelopmentOrderActivity
                val previouslyOrdered = activity.hasPotentiallyOrdered
                activity.hasPotentiallyOrdered = hasOrdered
                // A reload happens only when the value changes from not ordered to ordered while a
                // reload is pending. For example, previous false, new true and pending true
                // reloads, while a repeated true does nothing.
                if (hasOrdered && !previouslyOrdered && activity.pendingReloadAfterOrder) {
                    // The flag is cleared before reloading, so each pending request reloads once.
                    activity.pendingReloadAfterOrder = false
                    // When the activity is not at least resumed, it is first brought to the front
                    // with REORDER_TO_FRONT and SINGLE_TOP; both branches then reload.
                    if (activity.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                        activity.loadFilmRollAndRefresh()
                    } else {
                        activity.startActivity(
                            Intent(activity, NativeDevelopmentOrderActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        )
                        activity.loadFilmRollAndRefresh()
                    }
                }
                // Runs for every value, whether or not a reload happened.
                activity.observeDevelopmentFormUi()
            }

            9 -> {
                val hasOrdered = value as Boolean
                val activity = source as NativeSelectFilmRollActivity
                val previouslyOrdered = activity.hasPotentiallyOrdered
                activity.hasPotentiallyOrdered = hasOrdered
                // Same transition rule as kind 8, applied to NativeSelectFilmRollActivity and
                // loadRollsAndRefresh.
                if (hasOrdered && !previouslyOrdered && activity.pendingReloadAfterOrder) {
                    activity.pendingReloadAfterOrder = false
                    if (activity.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                        activity.loadRollsAndRefresh()
                    } else {
                        activity.startActivity(
                            Intent(activity, NativeSelectFilmRollActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        )
                        activity.loadRollsAndRefresh()
                    }
                }
                activity.observeSelectFormUi()
            }

            10 -> {
                val ui = value as WebDAVUiState
                val activity = source as NativeWebDAVBrowserActivity
                // Keeps the paths held before this state so that the difference taken after the
                // views update can find the new paths.
                val previousFilterKeys = activity.imagePaths
                activity.baseUrl = ui.account?.baseURLString
                activity.currentPath = ui.currentPath
                activity.items = ui.items
                activity.selectedPaths = ui.selectedItems.map { it.path }.toSet()
                activity.isLoadingState = ui.isLoading
                activity.errorMessage = ui.errorMessage
                // Only the keys of thumbnailDataByPath are passed on, not the thumbnail data.
                activity.updateImageMap(ui.thumbnailDataByPath.keys)
                // Without an account, the browser views and rows are not refreshed.
                if (ui.account == null) {
                    // Redirects to the config screen at most once, even if the account stays missing.
                    if (!activity.hasRedirectedToConfig) {
                        activity.hasRedirectedToConfig = true
                        activity.configActivityLauncher.launch(
                            Intent(activity, NativeWebDAVConfigActivity::class.java)
                                .putExtra("com.selrotec.extra.WEBDAV_CONFIG_ENTER_BROWSER", true),
                        )
                    }
                } else {
                    activity.updateBrowserViews()
                    // Set difference; for example, a previous set {a} and a current set {a, b}
                    // give {b}, so only b's row is notified.
                    val changedFilterKeys = activity.imagePaths - previousFilterKeys
                    // Row refresh is skipped while recyclerViewHandle is null.
                    if (changedFilterKeys.isNotEmpty() && activity.recyclerViewHandle != null) {
                        for (path in changedFilterKeys) {
                            val adapter = activity.rowAdapter
                            // Each path is found by a linear scan that casts every adapter item to
                            // WebDAVItem, and a path with no row is skipped.
                            val pos = adapter.items.indexOfFirst { (it as WebDAVItem).path == path }
                            if (pos >= 0) activity.rowAdapter.notifyItemChanged(pos)
                        }
                    }
                }
            }

            else -> buildState(value as SyncProgressRecomputeBundle)
        }
    }
}
