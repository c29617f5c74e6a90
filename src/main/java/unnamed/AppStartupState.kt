package unnamed

/**
 * Where app start-up is. Only [STARTING] is announced to the user (kind 4 of
 * ContactSheetBackdropTask); the later states are silent.
 */
enum class AppStartupState {
    STARTING,
    LOADING_CONFIG,
    LOADING_ACCOUNT,
    LOADING_ROLLS,
    SYNCING,
    READY,
    FAILED,
}
