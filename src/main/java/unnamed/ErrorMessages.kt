package unnamed

/** Which errors and messages a screen shows as they are, on top of [AppUtils]' network and parse checks. */
object ErrorMessages {
    fun isNetworkFailure(error: Throwable): Boolean = AppUtils.isNetworkError(error)

    /** A network or JSON parser message, or one naming an exception class, is not shown to the user. */
    fun isTechnicalMessage(message: String): Boolean =
        AppUtils.isNetworkErrorMessage(message) || AppUtils.isJsonParseError(message) ||
            message.contains("Exception") || message.contains("java.") || message.contains("kotlin.")
}
