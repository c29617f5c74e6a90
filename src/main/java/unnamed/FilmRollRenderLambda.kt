/*
 * Runs as a coroutine body that renders a film roll's contact-sheet preview bitmap. It passes the
 * roll, its photos and the layout options to CardMotionUtils.renderPreviewBitmap and returns that
 * bitmap result. Progress reports from the render are forwarded to a LambdaDispatcher2 built over
 * the given scope and the scroll and page states.
 */
package unnamed

import com.selrotec.data.model.Photo
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity

class FilmRollRenderLambda(
    val context: Context,
    val imageLoader: ImageLoader,
    val images: List<Photo>,
    val entity: FilmRollEntity,
    val repository: FilmRollViewModel,
    val settings: ContactSheetCatalogResolution,
    val style: ContactSheetIndexStyle,
    val layout: ContactSheetTypefaces,
    val showGrid: Boolean,
    val title: String,
    val subtitle: String,
    val showLabels: Boolean,
    val showDates: Boolean,
    val showFrames: Boolean,
    val spacing: Float,
    val alignment: Alignment2,
    val animate: Boolean,
    val alphaState: MutableFloatState,
    val scope: CoroutineScope,
    val scrollState: MutableIntState,
    val pageState: MutableIntState,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(launchScope: CoroutineScope): Any? {
        // The alpha is read once, when the coroutine starts, so changes made during the render
        // don't affect this bitmap.
        val floatValue = alphaState.floatValue

        // A single dispatcher is reused for every progress callback of this render.
        val dispatcher = LambdaDispatcher2(scope, scrollState, pageState, 2)
        // The (done, total) callback is forwarded as is; for example, a report of 3 of 12 reaches
        // the dispatcher as invoke(3, 12).
        val result = CardMotionUtils.renderPreviewBitmap(context, imageLoader, images, entity,
            repository, settings, style, layout, showGrid, title, subtitle, showLabels, showDates,
            floatValue, showFrames, spacing, alignment, animate) { done, total -> dispatcher.invoke(done, total) }
        return result
    }
}
