package unnamed

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Alert dialogs in the app's style. */
object Dialogs {
    fun createAlertDialog(context: Context): MaterialAlertDialogBuilder = AlertDialogs.createSelrotecAlertDialog(context)

    /** A dialog whose message is set through its params, in the app's standard style. */
    fun builder(context: Context): DialogBuilder = DialogBuilder(context, 0)
}
