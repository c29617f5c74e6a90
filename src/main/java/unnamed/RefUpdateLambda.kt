package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import kotlin.jvm.internal.Ref

/**
 * Takes a date picked for one end of the shooting-date range (kind 7: the start). The picked
 * millis go into [selectedTime]; when the other end would then come before it, [otherTime] moves
 * to the same day so the range never runs backwards. Both value texts are then redrawn.
 */
class RefUpdateLambda(
    private val selectedTime: Ref.LongRef,
    private val otherTime: Ref.LongRef,
    private val activity: NativeFilmRollDetailActivity,
    private val selectedView: Ref.ObjectRef<*>,
    private val otherView: Ref.ObjectRef<*>,
    private val kind: Byte,
) : (Long) -> Unit {
    override fun invoke(millis: Long) {
        selectedTime.element = millis
        if (otherTime.element < millis) otherTime.element = millis
        NativeFilmRollDetailActivity.updateDateTexts(activity, selectedView, selectedTime, otherView, otherTime)
    }
}
