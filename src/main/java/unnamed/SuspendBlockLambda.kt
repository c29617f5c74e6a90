package unnamed

// Suspend lambda that runs the captured block; its receiver is not used.
class SuspendBlockLambda(
    private val block: suspend () -> Any?,
    val kind: Byte
) : suspend (Any?) -> Any? {

    /**
     * The receiver is ignored; the block's result is returned as is.
     */
    override suspend fun invoke(receiver: Any?): Any? = block()
}
