package unnamed

import com.selrotec.NativeSelectFilmRollActivity

// Kind: 0=roll entities, 1=pro membership flag, 2=top padding of the scroll view, 3=labs list, else=film models list
@Suppress("UNCHECKED_CAST")
class SelectFilmRollCallback(
    val activity: NativeSelectFilmRollActivity,
    val kind: Byte
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0.toByte() -> { activity.rollEntities = p1 as List<Nothing>?; Unit }
        1.toByte() -> { activity.isProMember = p1 as Boolean?; Unit }
        // Sets the top padding from p1 without a minimum and sets the bottom padding to zero.
        2.toByte() -> { activity.scroll.setPadding(0, p1 as Int, 0, 0); Unit }
        3.toByte() -> { activity.labs = p1 as List<Nothing>; Unit }
        else -> { activity.filmModels = p1 as List<Nothing>; Unit }
    }
}
