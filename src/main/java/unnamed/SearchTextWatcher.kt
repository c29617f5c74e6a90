/*
 * Updates a target object after each edit of a text field, and the before and during callbacks do
 * nothing. The picker kinds show their clear button only while the text is non-empty. The lab
 * list, orders, location and scanner kinds also store the text and then re-render, search or
 * refresh. Kind 2 only stores notes. The target is cast to the type its kind expects, so a
 * mismatched pair throws ClassCastException.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativeMyOrdersActivity

// kind selects which screen's search field this watcher serves
class SearchTextWatcher(val target: KeyEvent.Callback, val kind: Byte) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        when (kind.toInt()) {
            0 -> {
                // A null editable counts as empty and hides the button.
                val vis = if (editable != null && editable.isNotEmpty()) View.VISIBLE else View.GONE
                (target as CameraPickerView).clearButton.setVisibility(vis)
            }
            1 -> {
                val vis = if (editable != null && editable.isNotEmpty()) View.VISIBLE else View.GONE
                (target as FilmPickerView).clearButton.setVisibility(vis)
            }
            2 -> {
                val activity = target as NativeDevelopmentOrderActivity
                // Null becomes an empty string, so notes always receives a non-null value here.
                val text = if (editable != null) editable.toString() else ""
                activity.notes = text
            }

            3 -> {
                val activity2 = target as NativeLabListActivity
                val text2 = if (editable != null) editable.toString() else ""
                activity2.searchQuery = text2
                // Visibility is based on the stored searchQuery after it has been assigned.
                val vis2 = if (activity2.searchQuery.isNotEmpty()) View.VISIBLE else View.GONE
                activity2.searchClearButton.setVisibility(vis2)
                activity2.renderLabs()
            }
            4 -> {
                val vis = if (editable != null && editable.isNotEmpty()) View.VISIBLE else View.GONE
                (target as LensPickerView).clearButton.setVisibility(vis)
            }

            5 -> {
                val temp = target as LocationPickerView
                val queryText = if (editable != null) editable.toString() else ""
                temp.query = queryText
                val vis3 = if (queryText.isNotEmpty()) View.VISIBLE else View.GONE
                temp.clearButton.setVisibility(vis3)
                // Calls search with the argument 500 instead of rendering directly.
                temp.search(500)
            }
            6 -> {
                val orders = target as NativeMyOrdersActivity
                val q = if (editable != null) editable.toString() else ""
                orders.searchQuery = q
                val co = if (orders.searchQuery.isNotEmpty()) View.VISIBLE else View.GONE
                orders.searchClearButton.setVisibility(co)
                orders.renderList()
            }
            else -> {
                // The else branch covers kind 7 and any other value, treating the target as
                // ScannerPickerView.
                val sv = target as ScannerPickerView
                val scanner = if (editable != null && editable.isNotEmpty()) View.VISIBLE else View.GONE
                sv.clearButton.setVisibility(scanner)
                // Unlike kinds 0, 1 and 4, this branch also stores the text and refreshes the
                // picker.
                val scannerText = if (editable != null) editable.toString() else ""
                sv.searchText = scannerText
                sv.refresh()
            }
        }
    }
}
