package unnamed

import com.selrotec.NativeCreateFilmRollConfirmActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Redraws the new-roll confirm screen whenever one of the view model values it shows changes:
 * [index] 0 lens models, 1 cameras, 2 film models, 3 default camera id, 4 its display name, 5 the
 * camera selection.
 */
class ConfirmActivityLoader(
    private val activity: NativeCreateFilmRollConfirmActivity,
    continuation: Continuation<*>?,
    private val index: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.getViewModel()
        val source = when (index.toInt()) {
            0 -> viewModel.lensModels
            1 -> viewModel.allCameras
            2 -> viewModel.filmModelsCache
            3 -> viewModel.defaultCameraId
            4 -> viewModel.defaultCameraDisplay
            else -> FilmRollViewModel.cameraSelection
        }
        source.collect { activity.refreshConfirmView() }
    }
}
