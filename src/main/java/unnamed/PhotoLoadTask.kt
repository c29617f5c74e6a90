/*
 * Handles a filter chip click on the film roll detail screen. It updates a selection held in
 * shared ObjectRefs, then rebuilds the chip rows through the activity's static helper. The
 * constructor used fixes kind, and with it the behavior; the two constructors take the same values
 * in a different order, so argument order alone picks the branch. Kind 0 passes the value through
 * selectFilterValue, which receives both selection refs. Kind 1 assigns the value directly to
 * primarySelection and rebuilds with the two refs in swapped positions.
 */
package unnamed

import android.widget.TextView

import com.selrotec.NativeFilmRollDetailActivity

import java.util.LinkedHashMap

import kotlin.jvm.internal.Ref

class PhotoLoadTask : () -> Unit {
    /**
     * Either 0 or 1, and set only by the constructor; any value other than 0 takes the
     * direct-assignment branch.
     */
    @JvmField val kind: Byte
    @JvmField val value: String
    /**
     * Shared mutable holders, so a write here is seen by any other code holding the same refs.
     */
    @JvmField val primarySelection: Ref.ObjectRef<Any?>
    @JvmField val filterValues: Map<String, List<String>>
    @JvmField val secondarySelection: Ref.ObjectRef<Any?>
    @JvmField val chipLayout: FlowLayout
    @JvmField val activity: NativeFilmRollDetailActivity
    @JvmField val filterHolder: ChipColors
    @JvmField val labelView: TextView
    @JvmField val secondaryChipLayout: FlowLayout

    constructor(primarySelection: Ref.ObjectRef<Any?>, value: String, chipLayout: FlowLayout, filterValues: Map<String, List<String>>, activity: NativeFilmRollDetailActivity, secondarySelection: Ref.ObjectRef<Any?>, filterHolder: ChipColors, labelView: TextView, secondaryChipLayout: FlowLayout) {
        kind = 1
        this.primarySelection = primarySelection
        this.value = value
        this.chipLayout = chipLayout
        this.filterValues = filterValues
        this.activity = activity
        this.secondarySelection = secondarySelection
        this.filterHolder = filterHolder
        this.labelView = labelView
        this.secondaryChipLayout = secondaryChipLayout
    }

    constructor(value: String, primarySelection: Ref.ObjectRef<Any?>, filterValues: Map<String, List<String>>, secondarySelection: Ref.ObjectRef<Any?>, chipLayout: FlowLayout, activity: NativeFilmRollDetailActivity, filterHolder: ChipColors, labelView: TextView, secondaryChipLayout: FlowLayout) {
        kind = 0
        this.value = value
        this.primarySelection = primarySelection
        this.filterValues = filterValues
        this.secondarySelection = secondarySelection
        this.chipLayout = chipLayout
        this.activity = activity
        this.filterHolder = filterHolder
        this.labelView = labelView
        this.secondaryChipLayout = secondaryChipLayout
    }

    override fun invoke() {
        when (kind.toInt()) {
            0 -> run { NativeFilmRollDetailActivity.selectFilterValue(primarySelection, filterValues, secondarySelection, value); NativeFilmRollDetailActivity.rebuildFilterChips(chipLayout, filterValues, activity, primarySelection, filterHolder, labelView, secondaryChipLayout, secondarySelection) }
            else -> run { primarySelection.element = value; NativeFilmRollDetailActivity.rebuildFilterChips(chipLayout, filterValues, activity, secondarySelection, filterHolder, labelView, secondaryChipLayout, primarySelection) }
        }
    }
}
