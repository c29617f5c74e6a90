/*
 * Callback whose mode byte picks one action on a WebDavFormView: toggling HTTPS, clearing or
 * running the stored job, opening a bottom sheet, testing the connection, or resetting every
 * field.
 */
package unnamed

import androidx.activity.ComponentActivity
import com.selrotec.data.model.WebDAVProvider

class WebDavFormAction(
    val view: WebDavFormView,
    val mode: Byte
) : () -> Unit {
    override operator fun invoke() {
        // Any mode other than 0 to 4 falls through to the reset branch.
        when (this.mode.toInt()) {
            0 -> this.view.httpsSwitch.toggle()
            1 -> this.view.job = null
            2 -> this.view.job?.runIfEnabled()
            3 -> this.view.run {
                val activity = context as? ComponentActivity ?: return
                // Returns without opening another sheet while the stored job is still enabled.
                if (job?.enabled == true) return
                // Filled in once the sheet exists, so the sheet content can close it
                var dismissSheet: () -> Unit = {}
                job = activity.showBottomSheet(
                    onDismissListener = { job = null },
                    onButtonClick = { _, _ -> dismissSheet() }
                )
                dismissSheet = { job?.runIfEnabled() }
            }
            // The connection test only runs while the form is not dirty.
            4 -> if (!this.view.dirty) this.view.onTestConnection(this.view.readForm())
            else -> this.view.run {
                nameField.setText("")
                hostField.setText("")
                portField.setText("")
                pathField.setText("")
                httpsSwitch.isChecked = false
                usernameField.setText("")
                passwordField.setText("")
                synologyField.setText("")
                // The provider goes back to GENERIC and refreshProvider runs before onClear is
                // called.
                provider = WebDAVProvider.GENERIC
                refreshProvider()
                onClear()
            }
        }
    }
}
