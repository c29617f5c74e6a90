/*
 * A section keyed by id and title. Equality and hash use both, so sections with the same id but
 * different titles are distinct.
 */
package unnamed

class Section(public val id: String, public val title: String) : SectionBase() {

    override fun equals(other: Any?): Boolean {
        var _bl = false
        return if (this !== other) {
            // Equality uses an is check, so a subclass instance with matching fields also compares
            // equal.
            if (other is Section) {
                val _c = other
                if (id == _c.id && title == _c.title) {
                    _bl = true
                }
            }
            _bl
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        return (id.hashCode() * 31) + title.hashCode()
    }

    override fun toString(): String {
        return "Section(id=" + id + ", title=" + title + ")"
    }

}
