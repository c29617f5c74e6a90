/*
 * Loads items into Compose state. A refresh of 0 first calls prepareLoad. Then loading is set, the
 * error is cleared, and loadItems(refresh != 0) stores its items on success or its message on
 * failure.
 */
package unnamed

import androidx.compose.runtime.MutableState

suspend fun LoadStateLambda(refresh: Int, repository: FilmRollViewModel, loadingState: MutableState<Boolean>, errorMessage: MutableState<String?>, items: MutableState<List<Any?>>) {
    if (refresh == 0) {
        repository.prepareLoad()
    }
    loadingState.value = true
    errorMessage.value = null
    val result = repository.loadItems(refresh != 0)
    loadingState.value = false
    if (result.isSuccess) {
        items.value = result.getOrThrow()
    }
    val possibleFailure = result.exceptionOrNull()
    if (possibleFailure != null) {
        errorMessage.value = possibleFailure.message
    }
}
