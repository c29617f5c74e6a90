package unnamed

/** What a clean-up of imported files no roll refers to removed. */
data class OrphanCleanupResult(val deletedCount: Int, val freedBytes: Long)
