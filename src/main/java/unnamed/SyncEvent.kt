package unnamed

/** What asked [SyncScheduler.triggerSync] for a sync; Login runs a full sync. */
enum class SyncEvent {
    Login,
    EntitlementChanged,
}
