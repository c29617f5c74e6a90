package unnamed

/**
 * An empty state entry carrying a message.
 *
 * @property message The empty state's message.
 */
data class EmptyMessage(val message: String) : SectionBase() {
    /**
     * Prints as "Empty" instead of the data class's default "EmptyMessage".
     */
    override fun toString(): String = "Empty(message=$message)"
}
