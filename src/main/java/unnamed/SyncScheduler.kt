/*
 * Coordinates cloud sync around SyncEngine: a periodic WorkManager catch-up job, fire-and-forget
 * triggers on an IO coroutine scope, and throttled pulls when the app returns to the foreground.
 * The throttle timestamps live in two places: the probe time in this class's own preferences and
 * the auto-pull time in the engine's syncPrefs. Each successful pull is followed by scheduling a
 * push and a photo upload.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.selrotec.data.sync.CloudSyncCatchupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 云同步调度：注册 CloudSyncCatchupWorker 周期补偿任务；
 * 回到前台时的拉取节流在此实现（[foregroundPull]）。
 */
class SyncScheduler @Inject constructor(
    @ApplicationContext val context: Context,
    private val syncRepo: SyncEngine,
    private val cloudSyncGate: SyncGate
) {
    private val scope = CoroutineScope(SelrotecHelpers.createJob() + Dispatchers.IO)

    private val prefs = context.getSharedPreferences("sync_scheduler_prefs", Context.MODE_PRIVATE)

    val syncManager: SyncEngine get() = syncRepo
    val settings: CloudSyncV2Settings get() = syncRepo.settings

    /** A triggered sync may run even after an earlier one was asked to stop. */
    fun prepareTrigger() {
        // Clears the engine's stop flag.
        syncRepo.stopRequested.value = false
    }

    /** Full sync for [SyncTaskLambda]: pull, then push and upload; returns COROUTINE_SUSPENDED while it runs. */
    fun runFullSync(completion: Continuation<Any?>): Any? = suspend {
        // The push and photo upload are scheduled only when the pull reports success.
        if (syncRepo.pullChanges()) {
            syncRepo.schedulePush(true, true)
            SelrotecHelpers.schedulePhotoUpload(context)
        }
    }.startCoroutineUninterceptedOrReturn(completion)

    suspend fun foregroundPull() {
        // 前台探测至少间隔 45 秒；自动全量拉取至少间隔 5 分钟
        val now = System.currentTimeMillis()
        val lastProbe = prefs.getLong("lastForegroundProbeMs", 0L)
        // A probe is due once 45 seconds have passed since the last recorded probe.
        val interestedByFrequency = now - lastProbe >= 45_000L

        val lastAutoPull = syncRepo.syncPrefs.getLong("lastForegroundAutoPullMs", 0L)
        // A full auto pull is due after 5 minutes; this check reads the clock a second time.
        val intervalExceeded = System.currentTimeMillis() - lastAutoPull >= 300_000L

        // When neither window has expired, the network pull is skipped but local work is still
        // pushed and uploaded. For example, a probe 20 s ago and an auto pull 2 min ago lead here.
        if (!intervalExceeded && !interestedByFrequency) {
            syncRepo.schedulePush(false, false)
            SelrotecHelpers.schedulePhotoUpload(context)
            return
        }
        // The probe time is stored before pulling, so a failed pull still starts a new 45-second
        // window.
        prefs.edit().putLong("lastForegroundProbeMs", now).apply()

        // Only a full pull records its time up front and sets CLOUD_SYNCING. A probe 60 s ago with
        // an auto pull 2 min ago still pulls, but is not treated as full.
        if (intervalExceeded) {
            syncRepo.syncPrefs.edit().putLong("lastForegroundAutoPullMs", System.currentTimeMillis()).apply()
            syncRepo.syncStatus.value = SyncStatus.CLOUD_SYNCING
        }

        if (syncRepo.pullFromCloud()) {
            syncRepo.schedulePush(false, false)
            SelrotecHelpers.schedulePhotoUpload(context)
            // Success and failure are recorded only for full pulls.
            if (intervalExceeded) {
                syncRepo.markAutoPullSuccess()
            }
            Log.d("SyncScheduler", "foreground pull success full=$intervalExceeded")
        } else {
            if (intervalExceeded) {
                syncRepo.markAutoPullFailure()
            }
        }
    }

    fun scheduleCatchupWork() {
        // Runs every 15 minutes on a connected network. With KEEP, an already enqueued job under
        // the same name is left as it is.
        val request = PeriodicWorkRequestBuilder<CloudSyncCatchupWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints(requiredNetworkType = NetworkType.CONNECTED))
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("cloud_sync_catchup_periodic", ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun triggerSync(event: SyncEvent) {
        // Returns at once; the event's work runs inside SyncTaskLambda on the IO scope.
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = SyncTaskLambda(this, event, null, 0) as suspend CoroutineScope.() -> Unit)
    }
}
