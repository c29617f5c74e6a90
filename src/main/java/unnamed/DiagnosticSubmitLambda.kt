/*
 * Checks a user-entered reason for a diagnostic report, then copies the logs to the clipboard and
 * uploads them through the view model's upload service, with a toast for each outcome. The force
 * flag skips the length check, the clipboard copy and the "nothing to send" toast, and it attaches
 * the pending crash report to the upload. An empty reason is rejected even when forced.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiagnosticSubmitLambda(
    private val reason: String,
    private val context: Context,
    private val force: Boolean,
    private val bundle: FilmRollViewModel
) {
    
    suspend operator fun invoke() {
        val trimmed = reason.trim()
        if (trimmed.isEmpty()) {
            Toast.makeText(context, "请填写上报原因", Toast.LENGTH_SHORT).show()
        } else if (!force && trimmed.length < 12 && trimmed != "网格加载OOM" && trimmed != "pro 恢复") {
            Toast.makeText(
                context,
                "上报原因过短：请至少填写 12 个字，并说明问题现象或操作过程",
                Toast.LENGTH_LONG
            ).show()
        } else {
            val logs = AppLogger.instance.entries.value
            // The crash text is only checked for presence here, to decide whether there is
            // anything to send.
            val hasCrash = DiagnosticsUtils.readLastCrashText(context) != null
            when {
                // Nothing is uploaded when there are no log entries and no crash, except for the
                // "pro 恢复" reason, which uploads anyway. When forced, this case ends silently.
                logs.isEmpty() && !hasCrash && trimmed != "pro 恢复" -> {
                    if (!force) {
                        Toast.makeText(context, "当前无诊断信息可上传", Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {
                    if (!force) {
                        // The clipboard gets the service's preamble, then each log entry with a
                        // blank line between them. With no logs, only the preamble is copied.
                        val text = bundle.diagnosticUploadService.buildClipboardPreamble(trimmed) + (if (logs.isEmpty()) "" else "\n\n" + logs.joinToString("\n\n") { it.toString() })
                        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(ClipData.newPlainText("Selrotec Diagnostics", text))
                        Toast.makeText(
                            context,
                            if (logs.isEmpty()) "已复制崩溃摘要，正在上传…" else "已复制 ${logs.size} 条日志，正在上传…",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    try {
                        // Only forced submissions attach the pending crash report, with
                        // null-valued entries dropped so every value is non-null. Non-forced
                        // submissions pass null.
                        val result = bundle.diagnosticUploadService.uploadNetworkLogs(logs, trimmed, crash = if (force) DiagnosticsUtils.loadPendingCrashReport(context)?.let { report -> report.filterValues { it != null }.mapValues { it.value!! } } else null)
                        // The receipt toast switches to the main dispatcher whatever thread the
                        // upload resumed on.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(context, result.receipt, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Upload failures are reported on the main thread
                        withContext(Dispatchers.Main) {
                            // Falls back to toString when the exception has no message.
                            Toast.makeText(context, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
