/*
 * A dialog button listener that copies text to the clipboard under the label tracking and confirms
 * with a short toast.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.selrotec.NativePendingOrderDetailActivity

/** A button of the order detail's dialogs; kind 1 copies [text] (the tracking number). */
class OrderDialogActionThunk(
    private val kind: Byte,
    private val activity: NativePendingOrderDetailActivity,
    private val text: String,
) : DialogInterface.OnClickListener {
    /**
     * Neither kind nor which is read, so every click copies and shows the toast.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("tracking", text))
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show()
    }
}
