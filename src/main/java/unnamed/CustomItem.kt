package unnamed

/** The row that starts a custom (self-named) film. */
object CustomItem : ErrorDisplayState()
