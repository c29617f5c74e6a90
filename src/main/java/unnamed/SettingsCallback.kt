package unnamed

import android.widget.Toast
import com.selrotec.NativeSettingsActivity
import com.selrotec.R
import com.selrotec.util.UpdateManager

/**
 * Results of the update check started from settings: kind 11 offers the update that was found
 * (its download goes to the home screen), any other kind reports the failure.
 */
class SettingsCallback(
    private val activity: NativeSettingsActivity,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind.toInt()) {
            11 -> {
                val info = result as UpdateManager.UpdateInfo
                AlertDialogs.createSelrotecAlertDialog(activity)
                    .setTitle(activity.getString(R.string.update_found_title, info.versionName))
                    .setMessage(info.updateLogs)
                    .setPositiveButton(activity.getString(R.string.update_download)) { _: android.content.DialogInterface, _: Int ->
                        // The home screen downloads it at once (HomeStateCollector kind 20).
                        FilmRollViewModel.loggingEnabled = true
                        FilmRollViewModel.stateFlowCameraModels.value = info
                        activity.finish()
                    }
                    .setNegativeButton(activity.getString(R.string.common_cancel), null)
                    .show()
            }
            else -> Toast.makeText(
                activity,
                activity.getString(R.string.update_check_failed, (result as? Throwable)?.message ?: ""),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
