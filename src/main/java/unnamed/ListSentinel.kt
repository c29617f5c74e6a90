package unnamed

/** The fixed rows of the lens picker list. */
internal sealed class ListSentinel : PageState() {
    /** "No lens". */
    object NONE_OPTION : ListSentinel()
    object LOAD_ERROR : ListSentinel()
    object LOADING_MORE : ListSentinel()
    object SEARCH_LOADING : ListSentinel()
}
