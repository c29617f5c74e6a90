/*
 * Wraps a string as an ItemKey whose equality and hash depend only on value, so two instances
 * holding equal strings act as the same key.
 */
package unnamed

class Message2(val value: String) : ItemKey() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message2) return false
        return value == other.value
    }
    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String = "Message(value=$value)"
}
