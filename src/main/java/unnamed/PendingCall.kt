package unnamed

/** A selection held back until its screen confirms it: the arguments of the onSelected callback. */
data class PendingCall(val first: Any?, val second: Any?, val index: Int, val last: Any?)
