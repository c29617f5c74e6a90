/*
 * Fills a sheet with an editing section: a header, the shared container, an add row, a divider and
 * a cancel/save row, then renders the current items. The sheet is stored in viewHolder first, so
 * the add action and the list rebuild, which both receive that reference, can reach it later.
 */
package unnamed

import android.view.ViewGroup
import android.widget.LinearLayout
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.R
import kotlin.jvm.internal.Ref

class FilmRollSectionBuilder(
    val viewHolder: Ref.ObjectRef<SheetBuilder?>,
    val title: String,
    val container: LinearLayout,
    val label: String,
    val config: ThemeColors,
    val onClick: (Any?) -> Any?,
    val items: List<Any?>,
    val onSelect: (Any?) -> Any?,
    val selectionRef: Ref.ObjectRef<Any?>,
    val onRemove: (Any?) -> Any?,
) : (SheetBuilder) -> Unit {
    override fun invoke(sheet: SheetBuilder) {
        viewHolder.element = sheet
        sheet.addHeader(title)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sheet.root.addView(container, params)
        sheet.addIconRow(
            iconRes = R.drawable.ms_add_circle_20,
            label = label,
            tint = config.iconColor,
            onClick = ActionLambda(onClick, items, viewHolder, container, onSelect),
        )
        sheet.addDivider()
        sheet.addCancelSaveRow(onCancel = LayoutRequest(selectionRef, 4) as Function0<Unit>, onSave = ActionDispatcher2(selectionRef, onRemove, items, 13) as Function0<Unit>)
        // Runs after the container is attached, so the first items fill a view that is already
        // inside the sheet.
        NativeFilmRollDetailActivity.rebuildTagList(viewHolder, container, items, onSelect)
    }
}
