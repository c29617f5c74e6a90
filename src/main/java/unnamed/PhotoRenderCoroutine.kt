/*
 * Holds every input needed to render a contact sheet and defers the work to a suspending call, so
 * the sheet is built only when render runs inside a coroutine. The held values are passed through
 * unchanged to CardMotionUtils.renderSheet.
 */
package unnamed

import android.content.Context
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo

class PhotoRenderCoroutine(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val photos: List<Photo>,
    private val filmRoll: FilmRollEntity,
    private val filmRollViewModel: FilmRollViewModel,
    private val catalog: ContactSheetCatalogResolution,
    private val style: ContactSheetIndexStyle,
    private val typefaces: ContactSheetTypefaces,
    private val tint: Boolean,
    private val frontText: String,
    private val backText: String,
    private val showLut: Boolean,
    private val showQr: Boolean,
    private val frontTextRotationDeg: Float,
    private val backTextRotationSide: Boolean,
    private val backTextRotationDeg: Float,
    private val alignment: RenderPipeline,
) {
    /**
     * Arguments go in constructor order, with a fixed 2f inserted just before alignment. The
     * result is whatever renderSheet returns.
     */
    suspend fun render() = CardMotionUtils.renderSheet(
        context,
        imageLoader,
        photos,
        filmRoll,
        filmRollViewModel,
        catalog,
        style,
        typefaces,
        tint,
        frontText,
        backText,
        showLut,
        showQr,
        frontTextRotationDeg,
        backTextRotationSide,
        backTextRotationDeg,
        2f,
        alignment,
    )
}
