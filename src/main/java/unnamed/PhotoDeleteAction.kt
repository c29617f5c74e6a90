package unnamed

import android.widget.Toast
import com.selrotec.NativePhotoDetailActivity

/**
 * Callback for NativePhotoDetailActivity.
 * Kind 0 records which photo id is active and refreshes the screen when it concerns the shown photo;
 * kind 1 shows the result of saving a photo as a toast.
 */
class PhotoDeleteAction(
    private val activity: NativePhotoDetailActivity,
    private val kind: Byte // 0 = active photo state, 1 = save result
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0.toByte() -> {
                val photoId = p1 as String
                val confirmed = p2 as Boolean
                val currentPhoto = activity.currentPhoto()
                // A confirmed event makes this photo the active one, replacing any previous id.
                if (confirmed) {
                    activity.hasActivePhoto = true
                    activity.activePhotoId = photoId
                } else {
                    // An unconfirmed event clears the state only when it names the active photo,
                    // so an event for another photo leaves it intact.
                    if (activity.activePhotoId == photoId) {
                        activity.activePhotoId = null
                        activity.hasActivePhoto = false
                    }
                }
                // Refresh only when the event concerns the shown photo, or the shown photo is now
                // the active one.
                if (photoId == currentPhoto?.id || currentPhoto?.id == activity.activePhotoId) {
                    NativePhotoDetailActivity.finish(activity)
                    activity.refreshState()
                }
            }
            else -> {
                val success = p1 as Boolean
                val previewSaved = p2 as String?
                val text = when {
                    // On failure the second argument carries the message to show, with a fixed
                    // fallback text when it is null.
                    !success -> previewSaved ?: "保存失败"
                    // The "PREVIEW_SAVED" marker selects the preview-quality message.
                    success && previewSaved == "PREVIEW_SAVED" -> "已保存预览画质（如需原图请先点查看原图）"
                    else -> "已保存到相册"
                }
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
