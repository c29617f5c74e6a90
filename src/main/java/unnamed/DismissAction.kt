package unnamed

import android.content.DialogInterface

/** Runs [action] when the dialog goes away, however it was closed. */
class DismissAction(private val action: () -> Any?) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        action()
    }
}
