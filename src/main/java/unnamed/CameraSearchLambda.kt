package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Searches camera models for [query] into [viewModel]'s camera list; a failed search leaves it empty. */
class CameraSearchLambda(
    private val viewModel: CameraListViewModel,
    private val query: String,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._cameras.value = viewModel.repository.searchCameraModels(query, SEARCH_LIMIT).getOrDefault(emptyList())
    }

    companion object {
        const val SEARCH_LIMIT = 50
    }
}
