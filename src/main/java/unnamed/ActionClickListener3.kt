package unnamed

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.selrotec.NativePendingOrderDetailActivity
import kotlin.jvm.internal.Ref

/** The receipt dialog's save button (kind 2): closes the dialog and saves the receipt to the album. */
class ActionClickListener3(
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val activity: NativePendingOrderDetailActivity,
    private val button: TextView,
    private val dialog: Dialog,
    private val kind: Byte,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bitmap = bitmapRef.element ?: return
        dialog.dismiss()
        activity.saveToGallery(bitmap)
    }
}
