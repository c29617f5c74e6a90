package unnamed

import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Loads a cleared photo's source again ([FilmRollViewModel.cacheDetailPhoto]) and redraws it on the detail screen. */
class SourceReloadTask(
    private val viewModel: FilmRollViewModel,
    private val activity: NativePhotoDetailActivity,
    private val assetId: String,
    private val photo: Photo,
    private val rollId: String,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.cacheDetailPhoto(activity, photo)
        activity.refreshPhoto(photo.id)
    }
}
