package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext

// Suspends until the sink reports that it is closed, then always runs block.
suspend fun awaitClose2(sink: ConstraintSink, block: () -> Unit) {
    // Only the producer's own job may wait here; from any other context this returns at once and
    // block never runs.
    if (coroutineContext[JobKey.defaultKey] !== sink) {
        Logger2.logErrorMessage("awaitClose() can only be invoked from the producer context")
        return
    }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            sink.registerHandler(CancelRegistration(cont, 2))
        }
    } finally {
        // Runs whether the wait resumes normally, fails or is cancelled.
        block()
    }
}
