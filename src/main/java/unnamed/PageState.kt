/*
 * Gives each page item a string key prefixed by its kind; for example, a LensSelection whose lens
 * id is 7 gets "lens:7".
 */
package unnamed

internal sealed class PageState {
    /** Key identifying this entry. */
    val key: String
        get() = when (this) {
            is BrandHeaderItem -> "header:$title"
            is LensSelection -> "lens:${lens.id}"
            is MessageItem2 -> "message:$value"
            // Sentinel values get fixed keys with no prefix.
            ListSentinel.NONE_OPTION -> "none"
            ListSentinel.LOAD_ERROR -> "error"
            ListSentinel.LOADING_MORE -> "more"
            ListSentinel.SEARCH_LOADING -> "search-more"
            else -> throw NoWhenBranchMatchedException()
        }
}
