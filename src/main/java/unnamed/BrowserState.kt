package unnamed

/** What the Baidu browser shows: the folder, its entries, loading and error, and the picked files. */
data class BrowserState(
    val path: String,
    val items: List<CacheFileHolder>,
    val loading: Boolean,
    val error: String?,
    val loaded: Boolean,
    val importing: Boolean,
    val selectedIds: Set<Long>,
)
