package unnamed

/** Category of an [AppLogger] entry. */
enum class LogCategory {
    INFO,
    ERROR,
    WEBDAV,
    API_REQUEST,
    API_RESPONSE,
}
