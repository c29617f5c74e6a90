package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

/**
 * Flow body for one multi-id cache load pass.
 *
 * When [ids] can be acquired on the owner's key tracker, the tracker is refreshed on the
 * owner's coroutine context first. Changes are then forwarded for [keys] through a
 * [ChangedIndexCollector]. That call does not return normally, so [ids] are released in `finally`.
 */
internal suspend fun FlowCollector3.cacheLoad(
    owner: FlowCollectorOwner,
    ids: IntArray,
    keys: Array<String>,
) {
    // The tracker is refreshed only when the ids are acquired here; otherwise forwarding starts
    // without a refresh.
    if (owner.keyTracker.tryAcquire(ids)) {
        withContext(RoomTransactionUtils.resolveCoroutineContext(owner.dispatcher, false)) {
            owner.keyTracker.cacheKeyEntries()
        }
    }
    // checkWrite does not return normally, so the ids are released only in finally.
    try {
        // Holder shared with the collector, so it can keep a value across change callbacks.
        val countResult = Ref.ObjectRef<Any?>()
        owner.detector.checkWrite(ChangedIndexCollector(countResult, this, keys, ids))
    } finally {
        owner.keyTracker.removeConsumer(ids)
    }
}
