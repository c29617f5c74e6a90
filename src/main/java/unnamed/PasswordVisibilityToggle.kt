package unnamed

import android.widget.EditText

/**
 * A show/hide-password end icon. ClickDispatcher3 kind 17 flips the masking of [editText] and then
 * calls [updateIcon] so the icon matches the new state.
 */
interface PasswordVisibilityToggle {
    val editText: EditText?

    fun updateIcon()
}
