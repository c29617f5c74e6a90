/*
 * Runs each collectWithFlag block on one lazily created FlowSet session and ignores the flag;
 * close shuts the source's handle, not that session.
 */
package unnamed

import kotlin.LazyThreadSafetyMode

internal class LazySessionHolder(
    private val source: AnimationRunner2,
) : ChannelSink {
    private val session by lazy(LazyThreadSafetyMode.PUBLICATION, FlowSet(8, this))

    override suspend fun <T> collectWithFlag(
        flag: Boolean,
        block: suspend DatabaseSession.() -> T,
    ) = block.invoke(session as DatabaseSession)

    override fun close() {
        (source.handle as DatabaseHandle).close()
    }
}
