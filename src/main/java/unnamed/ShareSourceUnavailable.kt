package unnamed

/**
 * Why no photo source could be shared: BLOCKED when some content source exists but cannot be read
 * (permission), MISSING when no source is left at all.
 */
enum class ShareSourceUnavailable {
    BLOCKED,
    MISSING,
}
