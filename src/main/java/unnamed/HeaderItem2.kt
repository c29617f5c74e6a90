/*
 * A header list entry keyed by its title, which prints as Header(title=…).
 */
package unnamed

data class HeaderItem2(val title: String) : ItemKey() {
    override fun toString(): String = "Header(title=$title)"
}
