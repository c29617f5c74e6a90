package unnamed

import android.view.View

/** Clears the scanner picker's search field (kind 0). */
class ClearClickListener(private val view: ScannerPickerView, private val kind: Byte) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.searchInput.setText("")
    }
}
