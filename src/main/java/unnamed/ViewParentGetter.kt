/*
 * Holds a reusable function reference that returns a view parent's own parent.
 */
package unnamed

import android.view.ViewParent

/** [ViewParent.getParent] 的函数引用。 */
internal object ViewParentGetter {
    val parentGetter: (ViewParent) -> ViewParent? = ViewParent::getParent
}
