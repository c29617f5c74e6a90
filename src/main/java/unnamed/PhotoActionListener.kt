package unnamed

import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Saves an edit of one photo made from its long-press preview: [kind] 0 its notes (blank clears
 * them), 1 its shooting date.
 */
class PhotoActionListener(
    private val activity: NativeFilmRollDetailActivity,
    private val photo: Photo,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        activity.lifecycleScope.launch {
            activity.rollViewModel.updatePhotoInRoll(activity.rollId, photo.id) { current ->
                when (kind.toInt()) {
                    0 -> current.copy(shootingNotes = (value as String?)?.trim()?.ifEmpty { null })
                    else -> current.copy(shootingDate = value as Date?)
                }
            }
        }
    }
}
