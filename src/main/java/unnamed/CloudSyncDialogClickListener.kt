package unnamed

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import com.selrotec.NativeCloudSyncSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Buttons of the cloud sync settings dialogs: 0 syncs despite the upload preferences, 1 opens the
 * Pro paywall, 2 goes to the storage plans, 3 opens the paywall for non-Pro users.
 */
class CloudSyncDialogClickListener(
    private val activity: NativeCloudSyncSettingsActivity,
    private val kind: Byte,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind.toInt()) {
            0 -> {
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.rollSyncer.syncNow(true) }
            }
            1 -> activity.openPaywall()
            2 -> activity.scrollToAnchor()
            else -> if (!activity.pro) activity.openPaywall()
        }
    }
}
