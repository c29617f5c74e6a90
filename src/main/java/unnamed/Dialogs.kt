package unnamed

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Alert dialogs in the app's style. */
object Dialogs {
    fun createAlertDialog(context: Context): MaterialAlertDialogBuilder = AlertDialogs.createSelrotecAlertDialog(context)
}
