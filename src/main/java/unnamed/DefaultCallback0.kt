package unnamed

/** The do-nothing default of an optional callback; kind only tells the call sites apart. */
class DefaultCallback0(private val kind: Byte) : () -> Unit {
    override fun invoke() {}
}
