package unnamed

import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import kotlinx.coroutines.launch

/**
 * Edits of one photo made from its long-press preview. [kind] 0 takes a new title (kept in the
 * roll screen's title caches), 1 a new shooting location (saved with the photo).
 */
class PhotoActionCallback(
    private val activity: NativeFilmRollDetailActivity,
    private val photo: Photo,
    @Suppress("unused") private val previewTitle: String?,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind.toInt()) {
            0 -> FilmRollActionCallback(activity, 3).invoke(photo.id, (value as String?).orEmpty())
            else -> activity.lifecycleScope.launch {
                activity.rollViewModel.updatePhotoInRoll(activity.rollId, photo.id) { it.copy(shootingLocation = value as LocationInfo?) }
            }
        }
    }
}
