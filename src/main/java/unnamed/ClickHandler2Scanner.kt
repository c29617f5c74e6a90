package unnamed

import android.view.View

/** The "no scanner" row of the scanner picker: clears the chosen scanner. */
class ClickHandler2Scanner(private val picker: ScannerPickerView, private val kind: Byte) : View.OnClickListener {
    override fun onClick(view: View?) {
        picker.onQueryChanged("")
    }
}
