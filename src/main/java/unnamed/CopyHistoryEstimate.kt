package unnamed

/** How much of the photo history copy mode still has to copy into app storage. */
typealias CopyHistoryEstimate = CopyProgress

/** Photos still to copy. */
val CopyProgress.photoCount: Int get() = totalNeeded

/** Rolls those photos belong to. */
val CopyProgress.rollCount: Int get() = rollsNeeded
