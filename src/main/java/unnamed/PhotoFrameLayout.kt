package unnamed

import android.content.Context
import android.widget.FrameLayout

/**
 * The page frame of the photo pager. It keeps the page's callbacks while bound: [renderAction]
 * runs on a tap, [transition] hears when a zoom gesture takes or releases the pager, and
 * [dispatcher] reloads the page; [loadAction] rebinds it through its adapter.
 */
class PhotoFrameLayout(context: Context) : FrameLayout(context) {
    var renderAction: (() -> Any?)? = null
    var loadAction: (() -> Unit)? = null
    var transition: ((Any?) -> Any)? = null
    var dispatcher: (() -> Unit)? = null

    init {
        setOnClickListener { renderAction?.invoke() }
    }
}
