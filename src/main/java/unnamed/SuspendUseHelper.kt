/*
 * Runs a completion block with an optional earlier cause and attaches that cause as suppressed to
 * any new throwable before rethrowing it.
 */
package unnamed

internal object SuspendUseHelper {
    @JvmStatic
    suspend fun closeSuppressed(
        closeable: ThrowingFlowCollector,
        block: SetFlagOnCompletion,
        cause: Throwable?,
    ) {
        try {
            block.invoke(closeable, cause)
        } catch (th: Throwable) {
            if (cause != null && cause !== th) {
                th.addSuppressed(cause)
            }
            throw th
        }
    }
}
