package unnamed

import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.Photo
import kotlinx.coroutines.CoroutineScope

/**
 * Screen tasks launched in a lifecycle scope; [kind] picks one:
 * - 20: submits the development order of the captured roll;
 * - 26: shares the captured photo of the photo screen, then enables its share button again.
 */
class SuspendTaskLambda(
    private val target: Any?,
    private val argument: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind.toInt()) {
            20 -> DevelopmentOrderSubmitCoroutine(target as NativeDevelopmentOrderActivity, argument as FilmRollEntity).submit()
            else -> {
                val activity = target as NativePhotoDetailActivity
                try {
                    PhotoShareHelper.shareImage(activity, argument as Photo, "没有可分享的照片文件")
                } finally {
                    activity.shareButton.isEnabled = true
                }
            }
        }
    }
}
