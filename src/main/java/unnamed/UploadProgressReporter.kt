/*
 * Throttles upload progress callbacks for one photo to one every 500 ms, using a LongRef timestamp
 * that the caller can share across calls. Each accepted call formats done and total sizes plus a
 * percentage into a status line and pushes it to the view model.
 */
package unnamed

import android.content.Context
import android.text.format.Formatter
import com.selrotec.data.model.Photo
import kotlin.jvm.internal.Ref

/**
 * 上传进度上报器。
 *
 * 按 500ms 节流，格式化已传/总大小与百分比后更新照片的上传进度与状态文本。
 */
internal class UploadProgressReporter(
    private val lastReportTime: Ref.LongRef,
    private val context: Context,
    private val repository: FilmRollViewModel,
    private val photo: Photo
) {
    suspend operator fun invoke(
        bytesDone: Long, totalBytes: Long,
        progress: Float, statusLabel: String
    ) {
        val now = System.currentTimeMillis()
        // Only a gap strictly longer than 500 ms passes, so a call exactly 500 ms after the last
        // accepted one is skipped.
        if (now - lastReportTime.element <= 500) return
        lastReportTime.element = now

        val doneStr = Formatter.formatFileSize(context, bytesDone)
        val totalStr = Formatter.formatFileSize(context, totalBytes)
        // The percentage is truncated, not rounded; for example, 0.456 gives 45.6 and then "45%".
        val pctStr = "${(progress * 100).toInt()}%"

        val statusText = when {
            progress >= 1.0f -> "完成"
            // A total of zero or less is treated as unknown, so only the done size and percentage
            // are shown.
            totalBytes > 0 -> "$doneStr/$totalStr $pctStr • $statusLabel"
            else -> "$doneStr $pctStr • $statusLabel"
        }

        if (progress > 0) {
            repository.markPhotoUploading(photo.id)
        }
        repository.updateProgress(photo.id, progress, statusText, 500L)
    }
}
