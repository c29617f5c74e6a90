package unnamed

/** A lens catalog page cursor into the in-memory snapshot taken at [fetchedAtMs]. */
data class LensModelsLocalCursor(val fetchedAtMs: Long, val offset: Int)
