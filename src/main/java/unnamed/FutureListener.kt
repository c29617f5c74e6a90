package unnamed

import java.util.concurrent.Executor

/** A listener of a [ResolvableFuture], linked to the next one registered before it. */
class FutureListener(@JvmField val task: Runnable?, @JvmField val executor: Executor?) {
    @JvmField
    var next: FutureListener? = null

    companion object {
        /** Marks a future whose listeners have already been run. */
        @JvmField
        val TOMBSTONE = FutureListener(null, null)
    }
}
