/*
 * Implements k83 for a named value with no child elements: c reports zero, b false, and each
 * index-taking method throws IllegalStateException. Two descriptors are equal when serialName and
 * kind both match.
 */
package unnamed

class PrimitiveDescriptor(private val serialName: String, private val kind: vu2) : k83 {
    override fun b(): Boolean = false
    override fun c(): Int = 0

    // A primitive descriptor has no elements.
    override fun d(index: Int): String = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun e(index: Int): k83 = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun f(): String = serialName
    override fun g(index: Int): Boolean = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun getKind(): u34 = kind

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrimitiveDescriptor) return false
        return this.serialName == other.serialName && this.kind == other.kind
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal descriptors share a hash.
        return serialName.hashCode() + 31 * kind.hashCode()
    }

    override fun toString(): String = "PrimitiveDescriptor($serialName)"
}
