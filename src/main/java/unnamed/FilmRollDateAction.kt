/*
 * Runs one of two film-roll actions by kind. Kind 0 opens a compose overlay with batch settings.
 * Any other kind opens a date picker starting at the Date held in dateRef, and ScreenLambda kind 5
 * handles the result.
 */
package unnamed

import com.selrotec.NativeFilmRollDetailActivity
import java.util.Date
import kotlin.jvm.internal.Ref

class FilmRollDateAction(val activity: NativeFilmRollDetailActivity, val dateRef: Ref.ObjectRef<Any?>, val stateRef: Ref.ObjectRef<Any?>, val kind: Byte) : () -> Unit {

    override fun invoke() {
        when (kind.toInt()) {
            0 -> {
                activity.showComposeOverlay(BatchSettingsCallback(activity, dateRef, stateRef))
            }
            else -> {
                AlertDialogs.showSelrotecDatePicker(activity, (dateRef.element as Date).time, ScreenLambda(dateRef, activity, stateRef, 5) as (Int, Int, Int) -> Unit)
            }
        }
    }
}
