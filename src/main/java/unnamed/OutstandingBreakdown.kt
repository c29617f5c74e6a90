package unnamed

/** Photos of a roll still outside Selrotec cloud storage, by where they come from. */
data class OutstandingBreakdown(
    val netdiskCount: Int,
    val webDavCount: Int,
    val localCount: Int,
)
