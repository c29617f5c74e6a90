package unnamed

/** A snapshot of the image pipeline's counters. */
data class CacheStats(
    val requests: Long,
    val prefetches: Long,
    val memoryRequests: Long,
    val skippedLoads: Long,
    val memoryHits: Long,
    val diskHits: Long,
    val networkHits: Long,
    val loads: Long,
    val cancels: Long,
    val forgets: Long,
    val cancelledKeys: Long,
    val evictions: Long,
    val pending: Int,
    val maxQueue: Int,
    val failures: Long,
    val referenced: Int,
    val peakQueue: Int,
)
