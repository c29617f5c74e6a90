package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Searches the sample photos of the camera with id [query] into [viewModel]'s list; a failed search leaves it empty. */
class LocationSearchLambda(
    private val viewModel: LocationSearchViewModel,
    private val query: String,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.locationsState.value =
            runCatching { viewModel.filmRepository.fetchCameraModelSampleImages(query) }.getOrDefault(emptyList())
    }
}
