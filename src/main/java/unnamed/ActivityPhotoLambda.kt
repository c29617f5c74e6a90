package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo
import kotlin.coroutines.Continuation

/**
 * Resolves one photo of a roll's detail screen to a shareable Uri; [kind] 8 is the share step.
 * Blocking: run it on an IO dispatcher.
 */
class ActivityPhotoLambda(
    val activity: NativeFilmRollDetailActivity,
    val photo: Photo,
    val source: String?,
    val completion: Continuation<Any?>?,
    val kind: Byte,
) {
    fun invoke(): ImageSourceOutcome = PhotoShareHelper.resolveShareSource(activity, photo, source)
}
