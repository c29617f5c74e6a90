package unnamed

/** A roll about to be created from a film intro: the film, its roll type and the cover shown then. */
data class RollDraft(
    val filmId: String,
    val rollType: String,
    val coverUrl: String?,
    val pageIndex: Int,
    val isDefaultCover: Boolean,
)
