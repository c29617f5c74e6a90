package unnamed

import android.view.View
import kotlin.jvm.internal.Ref

/** The end-date switch of the shooting-date sheet: it records the choice and shows or hides the end row. */
class ToggleLambda(
    private val fillEnd: Ref.BooleanRef,
    private val endRow: View,
    @Suppress("unused") private val kind: Byte,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        fillEnd.element = checked
        endRow.visibility = if (checked) View.VISIBLE else View.GONE
    }
}
