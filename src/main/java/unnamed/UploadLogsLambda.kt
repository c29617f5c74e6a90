/*
 * Suspend lambda that sends the current AppLogger buffer entries, with a fixed description string,
 * to the view model's diagnostic upload service, discarding any Throwable thrown.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class UploadLogsLambda(private val onOpenVlogEditor: FilmRollViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(p1: CoroutineScope) {
        // Upload failures are ignored
        try {
            val logs = AppLogger.buffer.entries.value;
            this.onOpenVlogEditor.diagnosticUploadService.uploadNetworkLogs(logs, "保存到相册失败自动上报诊断日志")
        } catch (e: Throwable) {
        }

    }
}
