package unnamed

/**
 * Builds a semaphore segment from its id and the previous segment.
 */
object SemaphoreSegmentFactory {
    /**
     * New segments start with 0 as the third argument; prev is null when there is no earlier
     * segment.
     */
    val FACTORY: (Long, SemaphoreSegment?) -> SemaphoreSegment = { index, prev ->
        SemaphoreSegment(index, prev, 0)
    }
}
