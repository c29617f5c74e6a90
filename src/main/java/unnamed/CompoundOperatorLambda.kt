package unnamed

import android.widget.LinearLayout
import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

/**
 * Callback of the tag sheet's add row (kind 7): the picked entry joins [items] unless it is
 * already there, and the tag list is rebuilt so it shows at once.
 */
class CompoundOperatorLambda(
    private val items: List<*>,
    private val holder: Ref.ObjectRef<*>,
    private val container: LinearLayout,
    private val onItemsChanged: Function1<*, *>,
    private val kind: Byte,
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(picked: Any?) {
        val list = items as MutableList<Any?>
        if (picked !in list) list.add(picked)
        NativeFilmRollDetailActivity.showCreateRollDialog(holder, container, list, onItemsChanged)
    }
}
