package unnamed

/**
 * Outcome of one cache directory trim: how many files were deleted, whether the trim was skipped
 * because it ran less than a minute ago, and how many bytes were freed.
 */
data class TrimResult(val deletedCount: Int, val skipped: Boolean, val freedBytes: Long)
