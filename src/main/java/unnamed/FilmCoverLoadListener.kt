package unnamed

import coil.request.ErrorResult
import coil.request.ImageRequest
import com.selrotec.data.model.FilmModel

/** Reports a film cover that failed to load, so the list can stop asking for it. */
class FilmCoverLoadListener(
    private val picker: FilmPickerView,
    private val film: FilmModel,
    private val url: String,
) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        picker.onModelCoverFailed(film.id)
    }
}
