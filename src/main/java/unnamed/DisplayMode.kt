package unnamed

/** Which display copy of a photo is wanted. */
enum class DisplayMode {
    GRID,
    DETAIL,
    ORIGINAL,
}
