package unnamed

import android.content.DialogInterface
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeSettingsActivity
import kotlinx.coroutines.launch

/** The upload button of the settings diagnostics dialog: sends the logs with the typed reason. */
class EditTextDialogListener(
    private val activity: NativeSettingsActivity,
    private val input: EditText,
    private val kind: Byte,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val reason = input.text.toString()
        activity.lifecycleScope.launch { DiagnosticSubmitLambda(reason, activity, false, activity.getSettingsViewModel())() }
    }
}
