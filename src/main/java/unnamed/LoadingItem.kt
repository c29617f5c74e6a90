package unnamed

/** A loading row of the camera picker, with its [label]. */
data class LoadingItem(val key: String, val label: String) : HeaderBase()
