package unnamed

/**
 * An empty job state that is either active or not yet started.
 */
class CancelOption(@JvmField val isActive: Boolean) {
    override fun toString(): String = "Empty{" + (if (isActive) "Active" else "New") + "}"
}
