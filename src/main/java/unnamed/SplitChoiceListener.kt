package unnamed

import android.content.DialogInterface
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity

/**
 * The answer to "was this roll split?" before its index sheet opens: [choice] 0 makes the sheet
 * with half-frame numbering, 1 as full frames.
 */
class SplitChoiceListener(
    private val activity: NativeFilmRollDetailActivity,
    private val roll: FilmRollEntity,
    private val choice: Byte,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.showIndexingOverlay(roll, false, choice.toInt() == 0)
    }
}
