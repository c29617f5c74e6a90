package unnamed

/**
 * What an image bind is for: the home list, a roll's grid, or the full photo detail. [key] names
 * the tier in cache keys and [value] caps the decoded size in pixels.
 */
enum class DetailMode(val key: String, val value: Int) {
    HOME_COVER("home_cover", 256),
    HOME_THUMB("home_thumb", 512),
    GRID_THUMB("grid_thumb", 720),
    DETAIL("detail", 4096),
}
