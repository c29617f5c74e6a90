package unnamed

import android.view.View

/** Runs [action] on a click. */
class FunctionClickListener(private val action: () -> Unit, private val kind: Byte) : View.OnClickListener {
    override fun onClick(v: View?) {
        action()
    }
}
