/*
 * Loads an image from qrData through Coil's shared image loader, saves it to the gallery when it
 * decodes to a bitmap, and shows a success or failure toast. Whatever the outcome, the finally
 * block clears the caller's savingFlag and restores the button's full opacity.
 */
package unnamed

import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import android.widget.Toast
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import android.content.Context
import kotlin.jvm.internal.Ref

internal suspend fun saveQrCodeToAlbum(
    activity: Context,
    qrData: String,
    savingFlag: Ref.BooleanRef,
    buttonView: TextView
) {
    try {
        try {
            val request = ImageRequest.Builder(activity)
                .data(qrData)
                .allowHardware(false)
                .build()
            val loader = Coil.imageLoader(activity)

            val result = (loader.execute(request) as? SuccessResult)?.drawable
            // A failed request or a drawable that is not a BitmapDrawable gives null here, which
            // leads to the failure toast.
            val bitmap = (result as? BitmapDrawable)?.bitmap
            if (bitmap != null && SelrotecHelpers.saveBitmapToGallery(bitmap, activity)) {
                Toast.makeText(activity, "二维码已保存到相册", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show()
        }
    } finally {
        // Runs after success, failure or a thrown exception, so the flag and button never stay in
        // the saving state.
        savingFlag.element = false
        buttonView.alpha = 1f
    }
}
