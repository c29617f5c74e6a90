package unnamed

internal sealed class PageState {
    /** Key identifying this entry. */
    val key: String
        get() = when (this) {
            is BrandHeaderItem -> "header:$title"
            is MessageItem2 -> "lens:${item.id}"
            is MessageItem -> "message:$text"
            // Each sentinel has a fixed key, so two entries of the same sentinel share a key.
            ListSentinel.None -> "none"
            ListSentinel.Error -> "error"
            ListSentinel.More -> "more"
            ListSentinel.SearchMore -> "search-more"
            else -> throw NoWhenBranchMatchedException()
        }
}
