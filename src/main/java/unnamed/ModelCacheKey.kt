package unnamed

/** Identifies a cached camera list by its size and hash, so most changed lists are told apart without comparing them. */
data class ModelCacheKey(val size: Int, val hash: Int)
