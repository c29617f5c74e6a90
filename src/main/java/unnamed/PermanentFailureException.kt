package unnamed

/** A failure that retrying cannot fix, such as an HTTP 4xx; the task is given up. */
class PermanentFailureException(message: String) : Exception(message)
