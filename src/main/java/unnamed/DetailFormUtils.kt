package unnamed

import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity

typealias DetailFormUtils = SheetBuilder

/** A form in the activity's theme colours with the sheet's default padding. */
fun DetailFormUtils(activity: ComponentActivity): SheetBuilder =
    SheetBuilder(activity, ThemeColors.colors(activity), SelrotecHelpers2.defaultSlotSizes)

fun SheetBuilder.setTitle(title: String) = SheetBuilder.addHeader(this, title)

fun SheetBuilder.addTextInput(): TextView = SheetBuilder.addNoteInput(this)

/** A full-width divider under the rows added so far. */
fun SheetBuilder.addDivider() = SheetBuilder.addDivider(this, 0, null, 1 or 4)

/** Cancel and save buttons at the end of the form. */
fun SheetBuilder.addActionButtons(onCancel: Function0<*>, onConfirm: Function0<*>) = SheetBuilder.addCancelSaveRow(this, onCancel, onConfirm)

/** A checkable row; without [parent] it goes into the form itself, without [description] it has none. */
fun SheetBuilder.addOptionRow(
    label: String,
    checked: Boolean,
    iconRes: Int,
    horizontalPadding: Int,
    parent: LinearLayout?,
    description: String?,
    onClick: Function0<*>,
) = SheetBuilder.addCheckRow(
    this, label, checked, iconRes, horizontalPadding, parent, description, onClick,
    (if (parent == null) 0x800 else 0) or (if (description == null) 0x1000 else 0),
)

/** Empty vertical space of [heightDp]. */
fun SheetBuilder.addSpacer(heightDp: Int) {
    root.addView(android.view.View(activity), LinearLayout.LayoutParams(1, dp(heightDp)))
}

fun SheetBuilder.addHeader(title: String) = SheetBuilder.addHeader(this, title)

/** An icon row without the pro badge; [tint] colours the icon. */
fun SheetBuilder.addIconRow(iconRes: Int, label: String, tint: Int?, onClick: Function0<*>) =
    SheetBuilder.addIconRow(this, iconRes, label, tint, onClick, 4)

fun SheetBuilder.addCancelSaveRow(onCancel: Function0<*>, onSave: Function0<*>) = SheetBuilder.addCancelSaveRow(this, onCancel, onSave)
