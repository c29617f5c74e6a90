package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo

/**
 * Grid events of a roll's detail screen, picked by [kind]: 0 a tap while selecting (toggles the
 * photo), 1 a long press while selecting (toggles too), 3 a photo that failed to load (restarts the
 * roll's thumbnail loading); other kinds ignore the event.
 * Also the screen reference that background photo work reports back through.
 */
class FilmRollDetailCallback(val activity: NativeFilmRollDetailActivity, val kind: Byte) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val photo = value as? Photo ?: return
        when (kind.toInt()) {
            0 -> if (activity.selectionMode) activity.togglePhotoSelection(photo.id)
            1 -> {
                if (!activity.selectionMode) NativeFilmRollDetailActivity.enterSelectionMode(activity)
                activity.togglePhotoSelection(photo.id)
            }
            3 -> activity.rollViewModel.restartThumbnailLoad(activity.applicationContext, activity.rollId)
        }
    }
}
