package unnamed

import androidx.compose.runtime.MutableState
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** A screen model that swaps photos for ones the user picked. */
interface ReplaceViewModel {
    suspend fun replacePhotos(photos: List<Photo>)
}

/**
 * Hands the picked photos to [viewModel]; on success the pick is cleared, on failure its message
 * goes to [replaceError].
 */
class ReplacePhotosTask(
    private val viewModel: ReplaceViewModel,
    private val pickedPhotos: MutableState<MutableList<Photo?>?>,
    private val replaceError: MutableState<String?>,
    continuation: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        replaceError.value = null
        runCatching { viewModel.replacePhotos(pickedPhotos.value.orEmpty().filterNotNull()) }
            .onSuccess { pickedPhotos.value = null }
            .onFailure { replaceError.value = it.message ?: it.toString() }
    }
}
