/*
 * Captures every argument of one contact-sheet preview render. When invoked, it forwards them in
 * the same order to CardMotionUtils.renderPreviewBitmap and returns whatever that suspend call
 * returns.
 */
package unnamed

import com.selrotec.data.model.Photo
import android.content.Context
import coil.ImageLoader
import com.selrotec.data.local.entity.FilmRollEntity

class FilmRollPreviewLambda(val context: Context, val imageLoader: ImageLoader, val photos: List<Photo>, val filmRoll: FilmRollEntity, val settings: FilmRollViewModel, val layout: ContactSheetCatalogResolution, val frame: ContactSheetIndexStyle, val border: ContactSheetTypefaces, val showFrameNumbers: Boolean, val title: String, val subtitle: String, val showBorder: Boolean, val showDate: Boolean, val scale: Float, val landscape: Boolean, val margin: Float, val filter: Alignment2, val darkMode: Boolean) {
    suspend operator fun invoke(): Any? {
        // The final argument is always null, so the captured fields cannot set it.
        return CardMotionUtils.renderPreviewBitmap(context, imageLoader, photos, filmRoll, settings, layout, frame, border, showFrameNumbers, title, subtitle, showBorder, showDate, scale, landscape, margin, filter, darkMode, null)
    }
}
