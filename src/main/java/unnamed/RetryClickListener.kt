package unnamed

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativePendingOrderDetailActivity
import kotlinx.coroutines.launch

/** Loads the pending order detail again after a failed load. */
class RetryClickListener(private val activity: NativePendingOrderDetailActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch { OrderLoadingCoroutine(activity, null).invoke(this) }
    }
}
