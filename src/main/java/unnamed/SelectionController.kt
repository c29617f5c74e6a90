package unnamed

import android.view.View
import android.widget.EditText

/**
 * The clear-text end icon of a search field: it shows while the field holds text and clears it
 * when tapped.
 */
class SelectionController(@JvmField val view: View, @JvmField var searchInput: EditText?) {

    /** Clears the field's text and hides the icon. */
    fun clearInput() {
        searchInput?.text?.clear()
        update(false)
    }

    /** Fades and scales the icon in or out. */
    fun update(visible: Boolean) {
        val target = if (visible) 1f else 0f
        if (visible) view.visibility = View.VISIBLE
        view.animate().alpha(target).scaleX(if (visible) 1f else 0.8f).scaleY(if (visible) 1f else 0.8f).setDuration(100L)
            .withEndAction { if (!visible) view.visibility = View.INVISIBLE }.start()
    }
}
