package unnamed

/** A callback that ignores its argument: the default before a real one is set. */
class DefaultCallbacks(private val kind: Byte) : (Any?) -> Unit {
    override fun invoke(value: Any?) = Unit
}
