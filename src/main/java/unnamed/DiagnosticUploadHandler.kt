/*
 * Reacts to a diagnostic upload result. On a 2xx status it deletes the stored crash files when the
 * text matches one of the crash-upload markers. Unless silent, it then shows a toast with the
 * receipt on success, or the status code on failure.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import com.selrotec.data.network.DiagnosticUploadService
import java.io.File

class DiagnosticUploadHandler(
    val result: DiagnosticUploadService.DiagnosticUploadResult,
    val text: String,
    val context: Context,
    val silent: Boolean
) {
    suspend fun handle(): Unit? {
        val code = result.statusCode
        // The range is inclusive, so 204 counts as success while 300 falls through to the failure
        // branch.
        if (code in 200..299) {
            val contains = text.contains("崩溃自动上传") ||
                    text == "启动提示：检测到上次异常退出，用户确认上传诊断"
            if (contains) {
                // Each delete has its own guard, so an exception on the first file still lets the
                // second be removed.
                try {
                    File(context.applicationContext.filesDir, "diagnostics/last_crash.txt").delete()
                } catch (ignored: Exception) {
                }
                try {
                    File(context.applicationContext.filesDir, "diagnostics/crash_payload.json").delete()
                } catch (ignored: Exception) {
                }
            }
            if (!silent) {
                Toast.makeText(context, "上传成功, 回执: ${result.receipt}", Toast.LENGTH_LONG)
                    .show()
            }
            // Success returns null and failure returns Unit, so a caller can tell the outcomes
            // apart.
            return null
        } else if (!silent) {
            Toast.makeText(
                context, "上传失败: ${result.statusCode}（日志已复制到粘贴板）",
                Toast.LENGTH_LONG
            ).show()
        }
        return Unit
    }
}
