package unnamed

/** Where a resolved remote image source came from. */
enum class SourceKind {
    LOCAL_HIGH,
    CLOUD_DETAIL,
    CLOUD_SLOT,
    REMOTE_DISPLAY,
}
