package unnamed

/** Photos that still need copying into app storage, with their size and how many rolls hold them. */
data class CopyProgress(
    val eligiblePhotos: List<EligiblePhoto>,
    val totalBytes: Long,
    val totalNeeded: Int,
    val rollsNeeded: Int,
)
