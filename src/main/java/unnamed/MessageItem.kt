package unnamed

/** A hint row of the camera picker. */
data class MessageItem(val label: String) : HeaderBase()
