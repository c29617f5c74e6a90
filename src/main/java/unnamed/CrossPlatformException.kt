package unnamed

/** An error whose message is shown to the user as it stands. */
class CrossPlatformException(message: String) : Exception(message)
