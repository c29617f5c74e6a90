/*
 * Callbacks bound to one photo of a FilmRollViewModel, chosen by kind. Kind 0 maps a photo to a
 * copy with status "ready". It uses the URL resolved for the bound photo's id, or keeps the
 * photo's own URL when none has been resolved. Every other kind takes a progress float, marks the
 * photo as in progress when the value is above zero, and then passes the value to
 * updatePhotoProgress.
 */
package unnamed

import com.selrotec.data.model.Photo

class PhotoLambda(
    val viewModel: FilmRollViewModel,
    val photo: Photo,
    val kind: Byte
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (kind.toInt()) {
            0 -> {
                val p0 = p1 as Photo
                val url = (viewModel.resolvedPhotoUrls.value as Map<*, *>)[photo.id] as String?
                p0.copy(url = url ?: p0.url, status = "ready")
            }

            1 -> {
                val f = p1 as Float
                val bytes = f
                if (bytes > 0.0f) {
                    val lookup = photo.id
                    viewModel.markPhotoInProgress(lookup)
                }
                FilmRollViewModel.updatePhotoProgress(viewModel, photo.id, bytes, 12)
                Unit
            }

            else -> {
                val f = p1 as Float
                val progress = f
                if (progress > 0.0f) {
                    val id = photo.id
                    viewModel.markPhotoInProgress(id)
                }
                FilmRollViewModel.updatePhotoProgress(viewModel, photo.id, progress, 12)
                Unit
            }
        }
}
