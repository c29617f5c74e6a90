package unnamed

/** State of the home screen's sync indicator, combined in [SyncStateCombiner]. */
enum class SyncState {
    LOCAL_READY,
    CONFIG_SYNCING,
    CLOUD_SYNCING,
    ONLINE_READY,
    DEGRADED_OFFLINE,
    AUTH_REQUIRED,
    ;

    /** Text the start screen toasts for a state: no state carries one. */
    val message: String? get() = null
}
