/*
 * Click listener that runs the function held in a shared ObjectRef. Kind 0 calls it directly. Any
 * other kind first throws an uninitialized-property error named dismissOverlay if the ref is still
 * null.
 */
package unnamed

import android.view.View
import com.selrotec.NativeLabListActivity
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref

class DismissClickListener(
    val callback: Ref.ObjectRef<Any?>,
    val kind: Byte,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind.toInt()) {
            0 -> (callback.element as () -> Unit).invoke()
            else -> {
                NativeLabListActivity.NO_FLAGS
                val element = callback.element
                if (element == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dismissOverlay")
                }
                (element as () -> Unit).invoke()
            }
        }
    }
}
