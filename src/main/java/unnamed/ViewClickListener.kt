package unnamed

import android.view.View

/** The WebDAV form's buttons: kind 0 closes, any other kind saves the form unless a test runs. */
class ViewClickListener(private val view: WebDavConfigView, private val kind: Byte) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind.toInt()) {
            0 -> view.onClose()
            else -> if (!view.dirty) view.onSave(view.readForm())
        }
    }
}
