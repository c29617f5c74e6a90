package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * A flow collector that handles each value in a new child job of [scope],
 * cancelling and joining the previous child job first.
 */
class ScopedFlowCollector<T>(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val flowHost: ScopedFlow,
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {

    override suspend fun emit(
        value: T
    ) {
        jobRef.element?.let {
            val flowException = ChildCancelledException("Child of the scoped flow was cancelled")
            it.cancel(cause = flowException)
            // Joining means the previous child has fully finished before the next starts, so two
            // never run at once.
            it.join() // Wait for cancellation
        }
        // UNDISPATCHED runs the child in the caller's thread until its first suspension.
        jobRef.element = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            ScopedFlowCollection(value, flowHost, downstream).routine()
        }
    }

}
