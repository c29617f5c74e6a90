/*
 * Builds one of two bulk-edit sheets for the selected photos, or handles a picked location,
 * depending on kind. In each sheet branch the value label is put into ref before the activity's
 * bind helper is called, so the helper receives it through ref. The same ref then goes to the
 * row's FilmRollDateAction. tempPhotosRef is passed on to the bind helper and to every action
 * built here.
 */
package unnamed

import android.widget.TextView
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.LocationInfo
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

// kind 0: batch location sheet, kind 1: batch shoot time sheet, otherwise: location picked
class BatchSettingsCallback @JvmOverloads constructor(
    val activity: NativeFilmRollDetailActivity,
    val ref: Ref.ObjectRef<Any?>,
    val tempPhotosRef: Ref.ObjectRef<Any?>,
    val kind: Byte = 2,
) : Function1<Any?, Any?> {
    /**
     * Every branch returns Unit. The work is done only through side effects on the builder, the
     * activity and the two refs.
     */
    override fun invoke(p1: Any?): Any? = when (kind.toInt()) {
        0 -> {
            val builder = p1 as SheetBuilder
            val intValue = NativeFilmRollDetailActivity.UNSET
            SheetBuilder.addHeader(builder, "批量设置拍摄地点")
            // The caption view is stored on the activity and replaces any view stored there
            // earlier.
            activity.selectedCountView = SheetBuilder.addCaption(builder, activity.selectionSummary())
            // The label must be in ref before the bind call, because that call gets the label only
            // through ref.
            ref.element = SheetBuilder.createValueLabel(builder, 15)
            NativeFilmRollDetailActivity.bindLocationLabel(activity, ref, tempPhotosRef)
            // Reads the label back through ref. If ref no longer holds a TextView, this throws
            // instead of adding a null view to the row.
            val valueView = ref.element as TextView?
                ?: throw UninitializedPropertyAccessException("lateinit property value has not been initialized")
            builder.addRow("拍摄地点", valueView, FilmRollDateAction(activity, tempPhotosRef, ref, 0.toByte()))
            // Cancel runs RollDetailAction kind 14 and save runs a LocationPickAction built from
            // the activity and tempPhotosRef.
            SheetBuilder.addCancelSaveRow(
                builder,
                RollDetailAction(activity, 14.toByte()),
                LocationPickAction(tempPhotosRef, activity)
            )
            Unit
        }
        1 -> {
            val builder = p1 as SheetBuilder
            val intValue = NativeFilmRollDetailActivity.UNSET
            SheetBuilder.addHeader(builder, "批量设置拍摄时间")
            activity.selectedCountView = SheetBuilder.addCaption(builder, activity.selectionSummary())
            // Same order as the location sheet: store the label first, then let bindShootDateText
            // fill it.
            ref.element = SheetBuilder.createValueLabel(builder, 15)
            NativeFilmRollDetailActivity.bindShootDateText(activity, ref, tempPhotosRef)
            val valueView = ref.element as TextView?
                ?: throw UninitializedPropertyAccessException("lateinit property value has not been initialized")
            builder.addRow("拍摄时间", valueView, FilmRollDateAction(activity, tempPhotosRef, ref, 1.toByte()))
            // Cancel here uses RollDetailAction kind 17 instead of the location sheet's kind 14.
            SheetBuilder.addCancelSaveRow(
                builder,
                RollDetailAction(activity, 17.toByte()),
                LocationPickAction(activity, tempPhotosRef)
            )
            Unit
        }
        else -> {
            val location = p1 as LocationInfo
            val intValue = NativeFilmRollDetailActivity.UNSET
            // The picked location replaces whatever ref held, and then the location label is
            // rebound.
            ref.element = location
            NativeFilmRollDetailActivity.bindLocationLabel(activity, tempPhotosRef, ref)
            Unit
        }
    }
}
