/*
 * A failed UpdateResult that holds a reason string, and its equality and hash code depend only on
 * that reason.
 */
package unnamed

class FailedResult2(val reason: String) : UpdateResult {
    override fun equals(other: Any?): Boolean {
        return if (this !== other) other is FailedResult2 && this.reason == other.reason else true
    }

    override fun hashCode(): Int {
        return this.reason.hashCode()
    }

    override fun toString(): String {
        return ComposeNodeHelper.concat("Failed(incrementReason=", this.reason, ")")
    }
}
