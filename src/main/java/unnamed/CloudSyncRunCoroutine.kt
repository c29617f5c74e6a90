/*
 * Runs one sync pass for a target while holding the worker's slot, and skips the pass when a stop
 * has been requested.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

suspend fun CoroutineScope.CloudSyncRunCoroutine(
    syncOwner: SyncEngine,
    worker: ApiProbe,
    target: SyncTarget,
    parameters: Map<*, *>,
    dryRun: Boolean,
    counterA: AtomicInteger,
    counterB: AtomicInteger,
    doneFlag: AtomicBoolean,
) {
    // Exiting early here avoids taking the slot at all.
    if (syncOwner.stopRequested.value) return
    worker.acquire()
    try {
        // Stop is checked again because it may be requested between the first check and acquiring
        // the slot.
        if (!syncOwner.stopRequested.value) {
            syncOwner.syncEntries(parameters, dryRun, counterA, counterB, doneFlag, target)
        }
    } finally {
        // Releasing in finally frees the slot even when syncEntries throws.
        worker.release()
    }
}
