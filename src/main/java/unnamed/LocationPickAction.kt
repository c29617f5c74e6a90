package unnamed

import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Save of the batch sheets of the roll detail: the picked value held in [picked] (a LocationInfo
 * for the location sheet, built with picked first; a Date for the shooting-time sheet, built with
 * the activity first) goes to every selected photo, then the sheet closes as its cancel does.
 * Nothing picked saves nothing.
 */
class LocationPickAction private constructor(
    private val activity: NativeFilmRollDetailActivity,
    private val picked: Ref.ObjectRef<Any?>,
    private val location: Boolean,
) : () -> Unit {
    constructor(picked: Ref.ObjectRef<Any?>, activity: NativeFilmRollDetailActivity) : this(activity, picked, true)

    constructor(activity: NativeFilmRollDetailActivity, picked: Ref.ObjectRef<Any?>) : this(activity, picked, false)

    override fun invoke() {
        val value = picked.element
        val rollId = activity.rollId
        val photoIds = activity.selectedPhotoIds.toList()
        val viewModel = activity.getViewModel()
        if (value != null) {
            activity.lifecycleScope.launch {
                for (photoId in photoIds) {
                    // The date goes in through the roll screen's FilmRollLambda 2, which reads the picked date.
                    @Suppress("UNCHECKED_CAST")
                    val update: (Photo) -> Photo = if (location) ({ photo -> photo.copy(shootingLocation = value as LocationInfo) }) else FilmRollLambda(picked, 2) as (Photo) -> Photo
                    viewModel.updatePhoto(rollId, photoId, update)
                }
            }
        }
        RollDetailAction(activity, if (location) 14 else 17).invoke()
    }
}
