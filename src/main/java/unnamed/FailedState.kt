/*
 * Failure variant of ApiResult that holds a message; equality, hashing and the text form all
 * depend on the message alone, as in a data class.
 */
package unnamed

class FailedState(
    val message: String,
) : ApiResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FailedState) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int = message.hashCode()

    override fun toString(): String = "Failed(message=$message)"
}
