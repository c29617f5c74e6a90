/*
 * Compares strings in natural order, so file2 sorts before file10 and File3 before file4.
 */
package unnamed

/** File names in natural order: runs of digits compare by value, other characters case-insensitively. */
object NameOrder : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            if (a[i].isDigit() && b[j].isDigit()) {
                val si = i
                val sj = j
                while (i < a.length && a[i].isDigit()) i++
                while (j < b.length && b[j].isDigit()) j++
                val na = a.substring(si, i).trimStart('0')
                val nb = b.substring(sj, j).trimStart('0')
                if (na.length != nb.length) return na.length - nb.length
                val c = na.compareTo(nb)
                if (c != 0) return c
            } else {
                val c = a[i].lowercaseChar().compareTo(b[j].lowercaseChar())
                if (c != 0) return c
                i++
                j++
            }
        }
        // When both strings match until one runs out, the one with fewer remaining characters
        // comes first. For a07 and a7 both reach their end and the result is 0.
        return (a.length - i) - (b.length - j)
    }
}
