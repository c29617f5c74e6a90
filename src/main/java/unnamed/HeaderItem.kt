/*
 * Header entry with a title and an optional brand logo URL, printed under a short label.
 */
package unnamed

data class HeaderItem(
    val title: String, val brandLogoUrl: String?
) : HeaderBase() {
    override fun toString(): String = "Header(title=$title, brandLogoUrl=$brandLogoUrl)"
}
