package unnamed

import androidx.work.Logger
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

object FutureAwaiter {
    @JvmField
    val TAG = Logger.makeTag("WorkerWrapper")

    /**
     * Returns the result of [task], suspending until it completes.
     *
     * A task that is already done is read directly, with interrupts deferred until the read ends.
     * Otherwise a [CancelOnError] handler for [worker] and [task] is registered on cancellation.
     */
    @JvmStatic
    suspend fun awaitFuture(
        task: CancellableTask,
        worker: BackgroundWorker,
    ): Any? {
        try {
            // A finished future is read on the current thread; an interrupt during get is retried
            // and re-raised in finally so the caller still sees it.
            if (task.isDone) {
                var interrupted = false
                try {
                    while (true) {
                        try {
                            return task.get()
                        } catch (e: InterruptedException) {
                            interrupted = true
                        }
                    }
                } finally {
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
        } catch (e: ExecutionException) { // Unwrap the ExecutionException and rethrow its cause
            // The cause is rethrown instead of the ExecutionException wrapper, but only on the
            // already-done path.
            val cause = e.cause!!
            throw cause
        }

        // The completion listener runs inline on the completing thread.
        return suspendCancellableCoroutine { continuation ->
            task.addListener(ResumeOnComplete(task, continuation), InlineExecutor)

            continuation.invokeOnCancellation(CancelOnError(worker, task))
        }
    }
}
