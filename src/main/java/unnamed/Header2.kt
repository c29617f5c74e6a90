/*
 * Holds a title and optional brand logo URL as an ErrorDisplayState whose equality and hash cover
 * both fields.
 */
package unnamed

class Header2(
    val title: String,
    val brandLogoUrl: String?
) : ErrorDisplayState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Header2) return false

        if (title != other.title) return false
        if (brandLogoUrl != other.brandLogoUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null logo URL adds 0, so the hash is then the title's hash times 31.
        result = 31 * result + (brandLogoUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Header(title=$title, brandLogoUrl=$brandLogoUrl)"
    }
}
