package unnamed

import kotlinx.coroutines.CancellationException

/** Ends a flow collection early once the wanted value arrived; [owner] is the collector that threw it. */
class EarlyExitException(val owner: Any) : CancellationException("Flow was aborted, no more elements needed") {
    override fun fillInStackTrace(): Throwable = this
}
