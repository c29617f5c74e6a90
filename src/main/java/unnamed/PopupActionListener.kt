package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * A row of a photo's long-press popup; the popup closes first. [kind] 0 saves the photo to the
 * album, 1 shares it, any other kind asks before deleting it from the roll.
 */
class PopupActionListener(
    private val popup: ActionPopup,
    private val holder: PhotoViewHolder,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        val activity = popup.activity
        val photo = holder.photo
        popup.dismiss()
        when (kind.toInt()) {
            0 -> activity.lifecycleScope.launch {
                // The save result is reported by the roll screen's save callback as a toast.
                activity.rollViewModel.saveAlbumPhoto(photo, false, null, activity.applicationContext, activity.rollId) { previewSaved, error ->
                    FilmRollActionCallback(activity, 0).invoke(error == null, if (error != null) error.message else if (previewSaved) "PREVIEW_SAVED" else null)
                }
            }
            1 -> activity.lifecycleScope.launch {
                PhotoShareHelper.shareImage(activity, photo, "没有可分享的照片文件")
            }
            else -> AlertDialog.Builder(activity)
                .setTitle("删除照片")
                .setMessage("确定要从胶卷中删除这张照片吗？")
                .setNegativeButton("取消", null)
                // The roll screen's batch delete, on this photo: a lab-returned photo is hidden, the roll's own is removed.
                .setPositiveButton("删除", DialogClickListener(activity, listOf(photo.id), {}, 0))
                .show()
        }
    }
}
