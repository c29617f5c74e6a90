package unnamed

/** When a failed album save was last reported, so reports go out at most every ten minutes. */
object SaveFailureThrottle {
    @Volatile
    var lastReportAt: Long = 0L
}
