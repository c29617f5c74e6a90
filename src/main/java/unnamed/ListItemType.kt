package unnamed

/** The fixed rows of the camera picker list. */
sealed class ListItemType : HeaderBase() {
    /** The campaign (or Pro) banner at the top. */
    object CAMPAIGN_BANNER : ListItemType()
    /** "No camera". */
    object NONE_OPTION : ListItemType()
    object LOAD_ERROR : ListItemType()
    /** Shown at the end of search results while more can be loaded. */
    object SEARCH_LOADING : ListItemType()
    /** Shown at the end of the catalog while more can be loaded. */
    object LOADING_MORE : ListItemType()
}
