/*
 * Works with other calls through the shared frame counter and the task object. task.disable()
 * comes before the background render, and task.complete(null) always follows it, even when
 * rendering throws.
 */
package unnamed

import com.selrotec.data.model.Photo
import kotlinx.coroutines.Dispatchers
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 延迟 180ms 后在 task 保护下于后台生成预览位图；
 * 只有 frame 计数在此期间未变化时才写入 asMutableState，异常被忽略。
 */
suspend fun loadThumbnail(
    forceReload: Boolean,
    task: ContinuationCaller,
    rollId: MutableState<Boolean>,
    frame: MutableIntState,
    path: MutableState<Boolean>,
    context: Context,
    source: ImageLoader,
    state: List<Photo>,
    entity: FilmRollEntity,
    filterViewModel: FilmRollViewModel,
    contactSheetResolver: ContactSheetCatalogResolution,
    styleResolver: ContactSheetIndexStyle,
    filmRollRepository: ContactSheetTypefaces,
    allowCrop: Boolean,
    filePath: String,
    cacheKey: String,
    enableGpuBitmaps: Boolean,
    resolveExposureDetails: Boolean,
    itemWidth: Float,
    itemHeight: Float,
    isDark: Alignment2,
    isSelected: Boolean,
    asMutableState: MutableState<Bitmap?>,
) {
    delay(180L)
    // Checked after the delay, so a flag cleared during the wait stops the render before any work
    // starts.
    if (!rollId.value) return
    // Example: the counter is at 5, call A takes 6 and call B takes 7; when A finishes, 6 != 7, so
    // only B's bitmap is shown.
    val requestId = frame.intValue + 1
    frame.intValue = requestId
    // Either the stored flag or an explicit forceReload makes the renderer wait for completion.
    val waitForCompletion = path.value || forceReload
    try {
        task.disable()
        val bitmap = try {
            withContext(Dispatchers.Default) {
                CardMotionUtils.renderPreviewBitmap(
                    context,
                    source,
                    state,
                    entity,
                    filterViewModel,
                    contactSheetResolver,
                    styleResolver,
                    filmRollRepository,
                    allowCrop,
                    filePath,
                    cacheKey,
                    enableGpuBitmaps,
                    resolveExposureDetails,
                    itemWidth,
                    waitForCompletion,
                    itemHeight,
                    isDark,
                    isSelected,
                    null,
                )
            }
        } finally {
            // Placed in finally so the task is completed even when rendering fails.
            task.complete(null)
        }
        // A null bitmap also leaves the previous image in place.
        if (bitmap != null && requestId == frame.intValue) {
            asMutableState.value = bitmap
        }
    } catch (e: Exception) {
        // 加载失败时保留原位图
    }
}
