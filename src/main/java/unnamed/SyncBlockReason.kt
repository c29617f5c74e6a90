package unnamed

/** Why queued uploads are not progressing, in the order [SwitchCollector.buildState] checks them. */
enum class SyncBlockReason {
    PAUSED_BY_USER,
    WAITING_NETWORK,
    WAITING_WIFI,
    WAITING_BATTERY,
    WAITING_QUOTA,
    RETRY_SCHEDULED,
    BACKGROUND_SCHEDULED,
}
