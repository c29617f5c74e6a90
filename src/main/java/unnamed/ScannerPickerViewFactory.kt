/*
 * Copies one snapshot of the screen's values onto a ScannerPickerView and redraws it. Untyped
 * lists are filtered to ScannerModelInfo or String, so elements of any other type are dropped.
 */
package unnamed

import com.selrotec.data.model.ScannerModelInfo

/** Pushes the screen's current values into the scanner picker view and redraws it. */
class ScannerPickerViewFactory(
    private val uiMode: Int,
    private val query: String,
    private val models: List<*>,
    private val brands: List<*>,
    private val selectedModels: List<*>?,
    private val onDismiss: () -> Unit,
    private val onQueryChanged: (String) -> Unit,
    private val showAll: Boolean,
    private val loading: Boolean,
) : (ScannerPickerView) -> Unit {
    override fun invoke(view: ScannerPickerView) {
        view.uiMode = uiMode
        view.query = query
        view.allModels = models.filterIsInstance<ScannerModelInfo>()
        view.formatFilter = brands.filterIsInstance<String>()
        // A null list of selected models stays null rather than becoming empty.
        view.scannerModels = selectedModels?.filterIsInstance<ScannerModelInfo>()
        view.dismissAction = onDismiss
        view.onQueryChanged = onQueryChanged
        view.loaded = showAll
        view.loading = loading
        // Refresh comes after every field is set, so the redraw sees the whole snapshot.
        view.refresh()
    }
}
