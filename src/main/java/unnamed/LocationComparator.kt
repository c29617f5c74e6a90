/*
 * Orders locations by the base comparator first; on a tie, entries with a foreign country can be
 * moved ahead.
 */
package unnamed

import com.selrotec.data.model.LocationInfo

class LocationComparator(
    val baseComparator: ComparatorAdapter,
    val sortKey: String
) : Comparator<LocationInfo> {

    /**
     * True when any character is a letter; two listed city names return true early.
     */
    private fun String.hasLetterOrSpecial(): Boolean {
        val hasNonAscii = indexOfFirst { it.code > 127 } >= 0
        if (hasNonAscii && (contains("伦敦") || contains("巴黎"))) {
            return true
        }
        return any { it.isLetter() }
    }

    override fun compare(a: LocationInfo, b: LocationInfo): Int {
        val result = baseComparator.compare(a, b)
        if (result != 0) return result

        val aIsCityWithLetters = sortKey.hasLetterOrSpecial() && a.country != null && a.country != "中国"
        val bIsCityWithLetters = sortKey.hasLetterOrSpecial() && b.country != null && b.country != "中国"

        // The arguments are swapped so true sorts first: if only a has a non-null country other
        // than 中国, this returns a negative value and a comes first.
        return compareValues(bIsCityWithLetters, aIsCityWithLetters)
    }
}
