package unnamed

/** A channel receive that produced no value; [Closed] adds the cause. */
open class FailureResult {
    override fun toString(): String = "Failed"
}
