/*
 * Runs one contact-sheet preview render. It checks several Compose state guards, bumps a
 * generation counter and clears the previous bitmap and page count. It then renders on
 * Dispatchers.Default through FilmRollRenderLambda while holding the RenderLock. The bitmap is
 * published only if the generation is unchanged, so the newest request wins. Out-of-memory errors
 * and other failures are logged and shown as toasts, but coroutine cancellation is rethrown.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import kotlinx.coroutines.withContext

class ContactSheetPreviewLambda(
    val allPhotos: List<Photo>,
    val fullRoll: Boolean,
    val worker: RenderLock,
    val context: Context,
    val isBusy: MutableState<Boolean>,
    val loadState: MutableState<ContactSheetStatus>,
    val isCancelled: MutableState<Boolean>,
    val pendingFlag: MutableState<Boolean>,
    val generation: MutableIntState,
    val bitmapState: MutableState<Bitmap?>,
    val pageCountState: MutableIntState,
    val sheetSize: MutableIntState,
    val preloadFlag: MutableState<Boolean>,
    val loader: ImageLoader,
    val film: FilmRollEntity,
    val source: FilmRollViewModel,
    val renderSettings: CatalogTemplate,
    val gridLayout: RenderQuality,
    val photoSource: PhotoSource,
    val useCache: Boolean,
    val rollId: String,
    val outputPath: String,
    val includeLabels: Boolean,
    val isDraft: Boolean,
    val padding: Float,
    val thumbSpec: RenderPipeline,
    val showGrid: Boolean,
    val zoomState: MutableFloatState,
    val previewBuilder: CoroutineScope
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A busy flag, a non-Idle status or cancellation skips this run without touching any
        // state.
        if (isBusy.value) return

        if (loadState.value != ContactSheetStatus.Idle) return
        if (isCancelled.value) {
            return
        }
        // A pending flag is consumed here: it is cleared and this call renders nothing, so only
        // the next call renders.
        if (pendingFlag.value) {
            pendingFlag.value = false
            return
        }
        // The generation is captured before rendering. For example, if it was 4, this run owns 5,
        // and a later call that sets 6 makes this result stale.
        val gen = generation.intValue + 1
        generation.intValue = gen
        bitmapState.value = null
        pageCountState.intValue = 0
        // This is never below 1, so an empty photo list still gives a size of 1.
        sheetSize.intValue = allPhotos.size.coerceAtLeast(1)
        // Preloading is forced on whenever the full roll is rendered.
        val usePreload = preloadFlag.value || fullRoll
        try {
            worker.lock()
            val bitmap = try {
                withContext(Dispatchers.Default) { FilmRollRenderLambda(context, loader, allPhotos, film, source, renderSettings, gridLayout, photoSource, useCache, rollId, outputPath, includeLabels, isDraft, usePreload, padding, thumbSpec, showGrid, zoomState, previewBuilder, pageCountState, sheetSize).invoke(this) as Bitmap? }
            } finally {
                // The unlock sits in finally so the lock is released even when rendering throws or
                // is cancelled.
                worker.unlock(null)
            }
            // Only publish the result if no newer preview request started meanwhile.
            if (gen == generation.intValue) {
                bitmapState.value = bitmap
            }
        } catch (e: OutOfMemoryError) {
            Log.e("ContactSheetScreen", "contact sheet preview OOM", e)
            Toast.makeText(context, "内存不足，无法生成索引图", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // Cancellation must reach the caller instead of being reported as a failed preview.
            if (e is CancellationException) throw e
            Log.e("ContactSheetScreen", "contact sheet preview failed", e)
            Toast.makeText(context, "生成预览失败", Toast.LENGTH_SHORT).show()
        }
    }
}
