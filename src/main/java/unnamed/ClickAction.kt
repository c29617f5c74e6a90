package unnamed

import android.content.DialogInterface

/** Dialog button listener that runs [action] (kind 2: the dialog's confirm button). */
class ClickAction(private val kind: Int, private val action: () -> Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action()
    }
}
