package unnamed

import androidx.lifecycle.lifecycleScope
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Saves the shooting dates picked in the roll's date sheet: the start, and the end only while the
 * end-date switch is on. The sheet is closed through [sheetRef] first.
 */
class ConfirmDateLambda(
    private val fillEnd: Ref.BooleanRef,
    private val endMillis: Ref.LongRef,
    private val startMillis: Ref.LongRef,
    private val activity: NativeFilmRollDetailActivity,
    private val filmRoll: FilmRollEntity,
    private val sheetRef: Ref.ObjectRef<Any?>,
) : () -> Unit {
    override fun invoke() {
        (sheetRef.element as? Function0<*>)?.invoke()
        val end = if (fillEnd.element) endMillis.element else null
        val update = UpdateFilmRollDates(activity.getRollViewModel(), end, startMillis.element, filmRoll.id)
        activity.lifecycleScope.launch { update(this) }
    }
}
