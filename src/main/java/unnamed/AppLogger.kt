/*
 * Collects diagnostic entries into an observable list: each log call writes the title to Logcat,
 * then appends a timestamped entry and keeps only the newest ones.
 */
package unnamed

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The in-app diagnostic log: the last [MAX_ENTRIES] entries, uploaded with a diagnostic report. */
object AppLogger {
    private const val MAX_ENTRIES = 500

    @JvmField
    val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    private val _entries = MutableStateFlow<List<LogEntry>>(emptyList())
    val entries: StateFlow<List<LogEntry>> = _entries

    val buffer: AppLogger get() = this
    val instance: AppLogger get() = this

    @JvmStatic
    fun log(category: LogCategory, title: String, content: String?) {
        Log.d("AppLogger", "[$category] $title")
        val entry = LogEntry(Date(), category, title, content)
        // update retries when another thread writes at the same moment, so no entry is lost; the
        // 501st entry drops the oldest.
        _entries.update { (it + entry).takeLast(MAX_ENTRIES) }
    }
}
