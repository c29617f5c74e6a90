/*
 * Maps the previous sync state and the latest status signal to the next state. Each branch applies
 * its own override first. Most then fall back to CLOUD_SYNCING when cloud sync runs while logged
 * in, and otherwise keep the current state.
 */
package unnamed

internal object SyncStateCombiner {
    /**
     * Combines the current sync state with the subscription and cloud status.
     */
    fun combine(
        currentState: SyncState,
        isCloudSyncing: Boolean,
        isLoggedIn: Boolean,
        subStatus: SyncStatus,
        hasLocalSubscriptionCache: Boolean
    ): SyncState {
        return when (subStatus) {
            // Wins regardless of login or cloud flags.
            SyncStatus.SUBSCRIPTION_SYNCING -> SyncState.CONFIG_SYNCING
            // Without a local cache this always degrades, even while logged in and cloud-syncing.
            SyncStatus.SUBSCRIPTION_OFFLINE ->
                if (!hasLocalSubscriptionCache) SyncState.DEGRADED_OFFLINE
                else if (isCloudSyncing && isLoggedIn) SyncState.CLOUD_SYNCING
                else if (!isLoggedIn && currentState == SyncState.AUTH_REQUIRED) SyncState.AUTH_REQUIRED
                else currentState
            // CONFIG_SYNCING becomes ONLINE_READY even when isCloudSyncing and isLoggedIn are both
            // true, since that check comes first.
            SyncStatus.SUBSCRIPTION_READY -> {
                // If current state is CONFIG_SYNCING, transition to ONLINE_READY
                if (currentState == SyncState.CONFIG_SYNCING) SyncState.ONLINE_READY
                else if (isCloudSyncing && isLoggedIn) SyncState.CLOUD_SYNCING
                else if (!isLoggedIn && currentState == SyncState.AUTH_REQUIRED) SyncState.AUTH_REQUIRED
                else currentState
            }
            // No login check here: with a cache, a logged-out user keeps currentState.
            SyncStatus.CLOUD_OFFLINE ->
                if (hasLocalSubscriptionCache) {
                    if (isCloudSyncing && isLoggedIn) SyncState.CLOUD_SYNCING
                    else currentState // Keep current state
                } else {
                    // Cloud offline + no cache → DEGRADED_OFFLINE
                    SyncState.DEGRADED_OFFLINE
                }
            // Only this branch clears CLOUD_SYNCING. Under SUBSCRIPTION_READY with isCloudSyncing
            // false, CLOUD_SYNCING stays as currentState.
            SyncStatus.CLOUD_READY -> {
                // Recovery: if current state is CLOUD_SYNCING or CONFIG_SYNCING, transition to ONLINE_READY
                if (currentState in listOf(SyncState.CLOUD_SYNCING, SyncState.CONFIG_SYNCING)) {
                    SyncState.ONLINE_READY
                } else if (isCloudSyncing && isLoggedIn) {
                    SyncState.CLOUD_SYNCING
                } else if (!isLoggedIn && currentState == SyncState.AUTH_REQUIRED) {
                    SyncState.AUTH_REQUIRED
                } else {
                    currentState
                }
            }
            else -> {
                // Default: check cloud proxy
                if (isCloudSyncing && isLoggedIn) SyncState.CLOUD_SYNCING
                else if (!isLoggedIn && currentState == SyncState.AUTH_REQUIRED) SyncState.AUTH_REQUIRED
                else currentState
            }
        }
    }
}
