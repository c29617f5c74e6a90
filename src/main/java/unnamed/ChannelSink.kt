/*
 * Declares a closable sink whose suspending collect call takes a flag and a callback of two
 * values, and returns a result.
 */
package unnamed

interface ChannelSink {
    fun close()

    suspend fun collectWithFlag(
        identity: Boolean,
        operation: (Any?, Any?) -> Unit,
    ): Any
}
