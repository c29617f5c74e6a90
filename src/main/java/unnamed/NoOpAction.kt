package unnamed

/** An action that does nothing, standing in until the real one exists. */
class NoOpAction(val kind: Byte) : () -> Unit {
    override fun invoke() = Unit
}
