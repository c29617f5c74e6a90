package unnamed

import android.content.DialogInterface
import com.selrotec.NativePendingOrderDetailActivity

/** "重试" after a failed tracking-number submission: asks for the number again. */
class RetryClickListener(private val activity: NativePendingOrderDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.showTrackingInputDialog()
    }
}
