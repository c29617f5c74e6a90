/*
 * Draws the receipt bitmap on the IO dispatcher, then, back on the caller's context, shows it in
 * the dialog and turns the button into a save action.
 */
package unnamed

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 渲染小票并更新保存按钮状态。 */
suspend fun saveReceiptCoroutine(
    dialog: Dialog,
    activity: NativePendingOrderDetailActivity,
    bitmapRef: Ref.ObjectRef<Bitmap?>,
    imageview: ImageView,
    progressbar: ProgressBar,
    saveReceiptButton: TextView,
    entity: FilmRollEntity,
    selectedModel: FilmModel,
    selectedBackend: Lab,
    filmIndex: Int,
) {
    val bitmap = withContext(Dispatchers.IO) {
        com.selrotec.utils.ReceiptPainter.generateBitmap(activity, entity, selectedModel, selectedBackend)
    }
    // The dialog may have closed while the bitmap was being drawn; in that case the unused bitmap
    // is recycled and nothing is shown.
    if (!dialog.isShowing) {
        bitmap?.recycle()
        return
    }
    // A null bitmap means drawing failed, so a short toast is shown and the dialog is closed.
    if (bitmap == null) {
        Toast.makeText(activity.applicationContext, "单据生成失败", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
        return
    }
    // Stored in the shared ref so the click listener set below works on this same bitmap.
    bitmapRef.element = bitmap
    imageview.setImageBitmap(bitmap)
    progressbar.visibility = View.GONE
    imageview.post(DispatchRunnable3(imageview, bitmap, filmIndex, 4))
    saveReceiptButton.text = "保存到相册"
    activity.applyButtonState(saveReceiptButton, true)
    saveReceiptButton.setOnClickListener(ActionClickListener3(bitmapRef, activity, saveReceiptButton, dialog, 2))
}
