package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

/** Kind 12: the place a roll was shot ([resolveLocationName]), as its sort key. */
class KeySelectorLambda(private val kind: Int) : (Any?) -> String? {
    override fun invoke(roll: Any?): String? = resolveLocationName(roll as FilmRollEntity)
}
