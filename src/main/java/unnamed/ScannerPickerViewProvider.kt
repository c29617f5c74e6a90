package unnamed

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState

/**
 * Hands the prepared scanner picker view to the screen (kind 0), and reports its header height
 * and overlay colour to the given states.
 */
class ScannerPickerViewProvider(
    private val view: ScannerPickerView,
    private val topBarHeightPx: MutableIntState,
    private val overlayColor: MutableIntState,
    private val kind: Byte,
) : (Context) -> ScannerPickerView {
    override fun invoke(context: Context): ScannerPickerView {
        view.colorListener = { _, overlay ->
            overlayColor.intValue = overlay
            topBarHeightPx.intValue = view.bottomSheet.height
        }
        return view
    }
}
