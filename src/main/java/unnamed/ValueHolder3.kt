package unnamed

// Holds a single [value]; a [Closed] value prints as itself.
class ValueHolder3(val value: Any?) {
    /**
     * Equality and hash depend only on the wrapped value.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ValueHolder3) return false
        return value == other.value
    }

    override fun hashCode(): Int =
        value?.hashCode() ?: 0

    override fun toString(): String =
        if (value is Closed) value.toString() else "Value($value)"

    /**
     * NULL_SENTINEL is itself a FailureResult, so nullIfSentinel maps it back to null.
     */
    companion object {
        // Shared [FailureResult] instance.
        val NULL_SENTINEL = FailureResult()

        // Returns [value], or null when it is a [FailureResult].
        fun nullIfSentinel(value: Any?): Any? = if (value !is FailureResult) value else null
    }
}
