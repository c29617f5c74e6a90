/*
 * Parameterless action for a photo on NativePhotoDetailActivity, with the mode byte choosing what
 * it does. Mode 0 marks the photo and refreshes the details. Mode 1 closes any open menu and
 * exports the photo, passing its cloud URL and whether ApiErrorParser counts it as a cloud photo.
 * Any other mode closes the menu and shows a delete confirmation dialog, whose positive button is
 * handled by DeleteConfirmListener.
 */
package unnamed

import android.graphics.Color
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.data.model.Photo

class PhotoDetailAction2(
    private val activity: NativePhotoDetailActivity,
    private val photo: Photo,
    private val mode: Byte,
) : kotlin.Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0.toByte() -> {
                activity.markPhoto(photo.id)
                activity.refreshDetails()
            }
            1.toByte() -> {
                val screen = activity
                screen.activeMenu?.runIfEnabled()
                // The menu is run if present and then dropped, so the next action starts with no
                // menu.
                screen.activeMenu = null
                val s = screen.adapter.getCloudUrl(photo)
                val cloudPhoto = ApiErrorParser.isCloudPhoto(photo, s)
                screen.getExporter().exportPhoto(screen, screen.exportOptions, photo, cloudPhoto, s, PhotoDeleteAction(screen, 1))
            }
            else -> {
                val screen = activity
                screen.activeMenu?.runIfEnabled()
                screen.activeMenu = null
                val isDark = SelrotecUtils3.isDarkTheme(screen)
                val dialogBg = if (isDark) Color.rgb(28, 28, 30) else Color.WHITE
                val textColor = if (isDark) Color.WHITE else Color.rgb(29, 27, 32)
                val btnTextColor = if (isDark) Color.rgb(174, 174, 178) else Color.rgb(99, 95, 104)
                // The colours and the dialog theme all follow isDarkTheme, so the dialog matches
                // light or dark mode.
                val theme = if (isDark) android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Material_Light_Dialog_Alert

                val dialog = android.app.AlertDialog.Builder(screen, theme)
                    .setTitle("删除照片")
                    .setMessage("确定要删除这张照片吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", DeleteConfirmListener(screen, photo, 6))
                    .show()

                // Styling is applied after show(), because AlertDialog.getButton returns the
                // buttons only once the dialog has been created.
                dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(dialogBg))
                dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE)?.setTextColor(btnTextColor)
                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.setTextColor(textColor)
            }
        }
    }
}
