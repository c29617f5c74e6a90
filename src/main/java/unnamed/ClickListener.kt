package unnamed

import android.view.View
import android.widget.Checkable
import com.selrotec.NativeDevelopmentOrderActivity

/**
 * A click or callback chosen by kind. Kind 2 toggles a checkable target when clicked; kinds 6 and
 * 14 run the target function; kind 19 closes the development form's size dialog. The other kinds
 * are the do-nothing defaults of optional callbacks.
 */
class ClickListener(private val kind: Byte, private val target: Any?) : View.OnClickListener, () -> Unit, (Any?) -> Unit {

    constructor(kind: Byte) : this(kind, null)

    constructor(target: Any?, kind: Byte) : this(kind, target)

    override fun onClick(view: View?) {
        when (kind.toInt()) {
            2 -> (target as? Checkable)?.toggle()
            else -> invoke()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind.toInt()) {
            6, 14 -> (target as () -> Any?).invoke()
            19 -> DevOrderAction(target as NativeDevelopmentOrderActivity, 0).invoke()
        }
    }

    override fun invoke(p1: Any?) {}
}
