package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

/**
 * Opens the date picker for the end of the shooting-date range (kind 9). The picked day never
 * lies before the start; the end's value text is redrawn.
 */
class PickerLambda(
    private val endMillis: Ref.LongRef,
    private val startMillis: Ref.LongRef,
    private val activity: NativeFilmRollDetailActivity,
    private val endView: Ref.ObjectRef<Any?>,
    @Suppress("unused") private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        PickerDialogs.show(activity, endMillis.element, CallbackAdapter({ millis ->
            endMillis.element = maxOf(millis, startMillis.element)
            NativeFilmRollDetailActivity.updateDateTexts(activity, Ref.ObjectRef<Any?>(), startMillis, endView, endMillis)
        }, 1.toByte()))
    }
}
