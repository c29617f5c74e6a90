package unnamed

/** Status of the subscription and cloud sync, as published by [SyncEngine.statusFlow]. */
enum class SyncStatus {
    IDLE,
    SUBSCRIPTION_SYNCING,
    SUBSCRIPTION_READY,
    SUBSCRIPTION_OFFLINE,
    CLOUD_SYNCING,
    CLOUD_READY,
    CLOUD_OFFLINE,
}
