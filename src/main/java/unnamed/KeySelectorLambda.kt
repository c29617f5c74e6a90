package unnamed

import com.selrotec.data.local.entity.FilmRollEntity

/** Kind 12: the place a roll was shot, as its sort key. */
class KeySelectorLambda(private val kind: Int) : (Any?) -> String? {
    override fun invoke(roll: Any?): String? {
        val location = (roll as FilmRollEntity).location ?: return null
        return location.name?.takeIf { it.isNotBlank() } ?: location.city ?: location.address
    }
}
