/*
 * Collects flow values into the WebDAV configuration screen, with the behaviour chosen by mode.
 * Mode 0 renders each WebDAVUiState into the activity's config view: header title, test spinner,
 * status text and colour, and the confirm button's state. Any other mode expects Booleans and
 * closes the activity with RESULT_OK on true.
 */
package unnamed

import android.view.View
import com.selrotec.NativeWebDAVConfigActivity
import kotlinx.coroutines.flow.FlowCollector

class WebDavConfigBinder(
    private val activity: NativeWebDAVConfigActivity,
    private val mode: Byte
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode.toInt()) {
            0 -> {
                val type = value as WebDAVUiState
                val mapView = activity.configView
                // The title falls back to "WebDAV" when there is no account or no title.
                val title = type.account?.title
                val enabled = type.isTesting
                val termuxError = type.setupSuccess
                val error = type.setupError
                mapView.dirty = enabled
                mapView.textStyler.setStyledText(mapView.headerTitle, title ?: "WebDAV", FontWeight2.Medium)
                val termuxTextActive = mapView.textStyler
                mapView.testSpinner.visibility = if (enabled) View.VISIBLE else View.GONE
                // While testing, no message is shown; otherwise a non-empty setupSuccess wins over
                // setupError.
                val enterResultMessage = !enabled && !termuxError.isNullOrEmpty()
                val message = if (enabled) null else if (enterResultMessage) termuxError else error
                if (message.isNullOrEmpty()) {
                    mapView.testStatus.visibility = View.GONE
                } else {
                    mapView.testStatus.visibility = View.VISIBLE
                    TextTypefaceHelper.setRegularText(
                        termuxTextActive,
                        mapView.testStatus,
                        message
                    )
                    mapView.testStatus.setTextColor(
                        if (enterResultMessage) {
                            // Success text uses the accent colour, and errors use the theme's
                            // danger colour.
                            WebDavFormView.accentColor
                        } else {
                            ThemeResolver.palette(mapView.context).dangerColor
                        }
                    )
                }
                // The confirm button is disabled and dimmed to 60% while a test runs.
                mapView.confirmButton.isEnabled = !enabled
                mapView.confirmButton.alpha = if (enabled) {
                    0.6f
                } else {
                    1.0f
                }
            }
            else -> if (value as Boolean) {
                // A false value does nothing; a non-Boolean value throws a ClassCastException.
                activity.setResult(android.app.Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
