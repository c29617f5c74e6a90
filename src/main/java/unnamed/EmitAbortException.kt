package unnamed

import java.util.concurrent.CancellationException

/** Ends a flow collection early; [value] is what the aborting collector emitted. */
class EmitAbortException(@JvmField val value: Any?) : CancellationException("Flow was aborted, no more elements needed") {
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
