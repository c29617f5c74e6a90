package unnamed

import com.selrotec.NativeFilmRollDetailActivity

/**
 * An action on the roll detail screen that hands a result back. [kind] 14 opens the location picker
 * and passes the picked place to the callback it is given.
 */
class ActivityRef(val activity: NativeFilmRollDetailActivity, val kind: Byte) : (Any?) -> Any? {
    override fun invoke(callback: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        activity.showComposeOverlay(callback as (Any?) -> Any?)
        return Unit
    }
}
