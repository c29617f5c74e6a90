package unnamed

/** A payment order's outcome: [OrderSuccess] or [FailedOrder]. */
sealed class OrderResult
