package unnamed

import android.util.Log

/**
 * Runs one of three sync jobs picked by kind. For kind 0, when uploads are enabled, it resets
 * stale uploading rows to pending using a cutoff ten minutes (600,000 ms) before now. It then
 * starts an upload only if some are pending, the queue is not paused by the user and canUploadNow
 * allows it; otherwise it logs why, and any exception there is logged, not thrown. Kind 1 waits
 * scheduledSyncDelayMs and then runs the scheduled sync. Any other kind waits 3 seconds, then runs
 * the initial stage before the follow-up stage.
 */
suspend fun SyncEngine.runSyncJob(kind: Byte) {
    when {
        kind == 0.toByte() -> try {
            if (preferences.uploadEnabled.state.value) {
                val cutoff = System.currentTimeMillis() - 600_000L
                photoUploadDao.resetStaleUploadingToPending(cutoff)
                val pending = photoUploadDao.countPending()
                if (pending > 0) {
                    if (uploadQueuePaused.value) {
                        Log.i("SyncEngine", "Foreground resume: upload queue paused by user, skip auto triggerUpload")
                    } else if (canUploadNow(false, false)) {
                        triggerUpload(false, false)
                    } else {
                        Log.i(
                            "SyncEngine",
                            "Foreground resume: pending uploads deferred (sync prefs: wifiOnly=${syncPrefs.getBoolean("syncWifiOnly", true)}, " +
                                    "pauseOnLowBattery=${syncPrefs.getBoolean("syncPauseOnLowBattery", true)}; unmetered=${isUnmetered()}, batteryLow=${isBatteryLow()})",
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("SyncEngine", "onForegroundResumeUploadQueue failed", e)
        }

        kind == 1.toByte() -> {
            val delayMs = scheduledSyncDelayMs
            CoroutineDelay.delay(delayMs)
            runScheduledSync()
        }

        else -> {
            CoroutineDelay.delay(3000L)
            runInitialSyncStage()
            runFollowUpSyncStage()
        }
    }
}
