package unnamed

import android.view.View
import android.view.ViewGroup

/** Fills a bottom sheet with a view built beforehand. */
class SheetContentFactory(val kind: Byte, val content: View) : (DetailFormBuilder) -> Unit {
    override fun invoke(builder: DetailFormBuilder) {
        (content.parent as? ViewGroup)?.removeView(content)
        builder.root.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
