package unnamed

/** Size, fit and variant of a cached slot thumbnail. */
data class CacheKey(val width: Int, val height: Int, val fitMode: SlotFitMode, val variant: Int?)
