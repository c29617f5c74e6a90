package unnamed

/**
 * Display strings for the start and end of a date range; either may be absent.
 */
data class DateRange(@JvmField val first: String?, @JvmField val second: String?)
