package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Kind 0: the header's new height, which becomes the list's top padding; the list is returned.
 * Other kinds: the header view itself, for the screen to show above the list (an AndroidView
 * factory, so the argument is the Context and is not read).
 */
class ScannerPickerCallback(private val view: ScannerPickerView, private val kind: Byte) : (Any?) -> View {
    override fun invoke(p1: Any?): View = when (kind.toInt()) {
        0 -> {
            val height = p1 as Int
            view.recyclerView.setPadding(0, height, 0, view.recyclerView.paddingBottom)
            view.recyclerView
        }
        else -> {
            val header: View = view.bottomSheet
            (header.parent as? ViewGroup)?.removeView(header)
            header
        }
    }
}
