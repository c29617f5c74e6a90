package unnamed

import java.util.Date

/** One line of the in-app diagnostic log kept by [AppLogger]. */
data class LogEntry(
    val timestamp: Date,
    val kind: LogCategory,
    val title: String,
    val details: String?,
) {
    /** One block of the diagnostics copied to the clipboard. */
    override fun toString(): String =
        "[${AppLogger.dateFormat.format(timestamp)}] $kind $title" + (details?.let { "\n$it" } ?: "")
}
