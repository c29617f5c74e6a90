package unnamed

import android.widget.Toast
import com.selrotec.NativeDevelopmentOrderActivity

/** Shows the long-pressed option's full spec text for a group of the development form. */
class ItemLongPressAction(
    private val activity: NativeDevelopmentOrderActivity,
    private val position: Int,
    private val group: RollGroupInfo,
    private val kind: Byte,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        Toast.makeText(activity, "${group.displayName}：$p1", Toast.LENGTH_LONG).show()
    }
}
