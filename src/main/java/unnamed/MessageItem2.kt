package unnamed

/** A hint row of the lens picker. */
internal data class MessageItem2(val value: String) : PageState()
