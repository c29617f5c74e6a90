package unnamed

/** A dismiss request that is ignored, for dialogs that only close through their own buttons. */
class DialogDismissLambda(private val kind: Byte) : () -> Unit {
    override fun invoke() {}
}
