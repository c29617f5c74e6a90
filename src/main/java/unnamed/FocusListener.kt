/*
 * Picks the focus behaviour from the kind byte and casts the untyped target to match. Kind 1
 * treats target as a group of EditText fields and hides the soft keyboard once none of them holds
 * focus. Kinds 3 and 4, and any kind without its own branch, cast target to an order or film-roll
 * activity and commit that activity's pending edit when the view loses focus.
 */
package unnamed

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeSelectFilmRollActivity

/**
 * 焦点变化监听；[kind] 决定 [target] 的类型与处理方式。
 */
class FocusListener(val kind: Byte, val target: Any) : View.OnFocusChangeListener {

    /**
     * The caller must pair kind with the right target type, because every cast below is checked
     * only at run time.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind.toInt()) {
            0 -> {
                throw UnsupportedOperationException("library-internal: TextInputLayout end-icon focus listener")
            }
            1 -> {
                // 所有输入框都失去焦点时收起软键盘
                @Suppress("UNCHECKED_CAST")
                val fields = target as Array<EditText>
                // While any field in the group still has focus, the keyboard is left open.
                for (field in fields) {
                    if (field.hasFocus()) {
                        return
                    }
                }
                // getSystemService can return null, in which case nothing is hidden; flag 0 passes
                // no hide options.
                val inputManager = ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
                inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }
            2 -> {
                throw UnsupportedOperationException("library-internal: DropdownMenuEndIconDelegate focus listener")
            }
            3 -> {
                val activity = target as NativeConfirmOrderActivity
                // Commits only on focus loss and only when the activity reports a pending edit, so
                // gaining focus or having nothing pending does nothing.
                if (!hasFocus && activity.hasPendingEdit) {
                    activity.commitPendingEdit()
                }
            }
            4 -> {
                val activity = target as NativeDevelopmentOrderActivity
                // Same rule as kind 3, applied to the development-order activity.
                if (!hasFocus && activity.hasPendingEdit) {
                    activity.commitPendingEdit()
                }
            }
            5 -> {
                // No caller builds this kind (its panel type is not in the sources).
                throw UnsupportedOperationException("FocusListener kind 5 is not built by any caller")
            }
            else -> {
                // Every kind outside 0 to 5 arrives here, so its target must be the film-roll
                // activity.
                val activity = target as NativeSelectFilmRollActivity
                if (!hasFocus && activity.hasPendingEdit) {
                    activity.commitPendingEdit()
                }
            }
        }
    }
}
