/*
 * A failure result that carries an optional cause and prints as Closed(cause).
 */
package unnamed

data class Closed(
    @JvmField val cause: Throwable?
) : FailureResult() {
    override fun toString(): String = "Closed($cause)"
}
