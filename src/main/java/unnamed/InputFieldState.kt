package unnamed

import android.widget.AutoCompleteTextView

/** The dropdown end icon of a text field: its popup state and the clear action. */
class InputFieldState(@JvmField val textView: AutoCompleteTextView) {
    @JvmField var popupShowing: Boolean = false

    /** Marks the icon as checked while the popup shows. */
    fun applyPopupState(showing: Boolean) {
        textView.isActivated = showing
    }

    /** Clears the field and closes the popup. */
    fun clear() {
        textView.setText("")
        textView.dismissDropDown()
        applyPopupState(false)
        popupShowing = false
    }
}
