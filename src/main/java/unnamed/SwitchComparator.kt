/*
 * A single comparator whose ordering is chosen by kind, covering photos, location matches and
 * discovery items. Most kinds first apply the comparator held in argument and only break ties with
 * a field of their own. Kind 1 instead ranks locations by whether their name matches the query
 * string held in argument. Kinds 3 and 5 expect another SwitchComparator as argument, so orderings
 * can be chained.
 */
package unnamed

import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.Photo

class SwitchComparator(
    val kind: Byte,
    val argument: Any?,
) : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int = when (kind.toInt()) {
        0 -> {
            val primary = (argument as Comparator<Any?>).compare(left, right)
            // Ties fall back to ascending photo id.
            if (primary != 0) primary else compareValues((left as Photo).id, (right as Photo).id)
        }
        1 -> {
            val rightInfo = right as LocationInfo
            val query = argument as String
            // A name matches when it equals the query or the query with one fixed suffix
            // character. The right operand is passed first, so matches sort first: a matching left
            // and a non-matching right give compareValues(false, true) = -1.
            val rightMatches = rightInfo.name == query || rightInfo.name == query + "\u5e02"
            val leftInfo = left as LocationInfo
            compareValues(
                rightMatches,
                leftInfo.name == query || leftInfo.name == query + "\u5e02",
            )
        }
        2 -> {
            val primary = (argument as Comparator<Any?>).compare(left, right)
            if (primary != 0) {
                primary
            } else {
                val rightInfo = right as LocationInfo
                // The tie-break favors locations whose name equals their own city or country,
                // again passing right first so that true sorts earlier.
                val rightExact = rightInfo.city == rightInfo.name || rightInfo.country == rightInfo.name
                val leftInfo = left as LocationInfo
                compareValues(
                    rightExact,
                    leftInfo.city == leftInfo.name || leftInfo.country == leftInfo.name,
                )
            }
        }
        3 -> {
            val primary = (argument as SwitchComparator).compare(left, right)
            if (primary != 0) primary else compareValues((left as DiscoverPhoto).key, (right as DiscoverPhoto).key)
        }
        4 -> {
            val primary = (argument as Comparator<Any?>).compare(left, right)
            // The operands are swapped, giving descending score: left 9 and right 4 give
            // compareValues(4, 9) = -1, so the 9 comes first.
            if (primary != 0) primary else compareValues((right as DiscoverPhoto).score, (left as DiscoverPhoto).score)
        }
        5 -> {
            val primary = (argument as SwitchComparator).compare(left, right)
            // Ties are resolved by descending count, with the same operand swap as kind 4.
            if (primary != 0) primary else compareValues((right as DiscoverPhoto).count, (left as DiscoverPhoto).count)
        }
        6 -> {
            val primary = (argument as Comparator<Any?>).compare(left, right)
            // Equal primary results put the earlier addedAt time first.
            if (primary != 0) primary else compareValues((left as Photo).addedAt.time, (right as Photo).addedAt.time)
        }
        else -> {
            // Any kind outside 0 to 6 orders exactly like kind 6.
            val primary = (argument as Comparator<Any?>).compare(left, right)
            if (primary != 0) primary else compareValues((left as Photo).addedAt.time, (right as Photo).addedAt.time)
        }
    }
}
