/*
 * This vg2 subclass adds no fields. Equality requires another SimpleWrapper that vg2's equals also
 * accepts, and toString defers to the superclass.
 */
package unnamed

class SimpleWrapper(navigator: vi2) : vg2(navigator) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other != null && other is SimpleWrapper && super.equals(other)) {
            if (null == null) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Multiplies the superclass hash by 961.
        return (super.hashCode() * 31 * 31)
    }

    override fun toString(): String {
        return super.toString()
    }
}
