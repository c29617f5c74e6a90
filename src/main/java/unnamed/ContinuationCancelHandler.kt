/*
 * Job handler that passes the job's cancellation cause on to a waiting CancellableContinuation,
 * and it reports isOnCancelling as true. For a reusable continuation it first updates the
 * delegate's state slot with volatile reads and compare-and-swap. It then cancels the
 * continuation, and detaches it only when it is not reusable.
 */
package unnamed

class ContinuationCancelHandler(
    val continuation: CancellableContinuation<*>,
) : JobNode() {
    override fun isOnCancelling(): Boolean = true

    override fun invoke(cause: Throwable?) {
        val state = getJob()
        val exception = continuation.getContinuationCancellationCause(state)
        if (continuation.isReusable()) {
            // A claimed reusable delegate takes the cause; any other non-failed state is cleared.
            val holder = continuation.delegate as ContinuationSlot
            val offset = ContinuationSlot.reusableStateOffset
            // Each CAS retries while the slot still holds the value it read. A changed value sends
            // control back to the outer re-read. A slot already holding a Throwable ends the
            // handler without cancelling.
            outer@ while (true) {
                val current = UnsafeAccess.unsafe.getObjectVolatile(holder, offset)
                val claimed = BundleFactory.reusableClaimed
                if (current == claimed) {
                    do {
                        val unsafe = UnsafeAccess.unsafe
                        if (unsafe.compareAndSwapObject(holder, ContinuationSlot.reusableStateOffset, claimed, exception)) {
                            return
                        }
                    } while (unsafe.getObjectVolatile(holder, offset) === claimed)
                    continue
                }
                if (current is Throwable) {
                    return
                }
                do {
                    val unsafe = UnsafeAccess.unsafe
                    if (unsafe.compareAndSwapObject(holder, ContinuationSlot.reusableStateOffset, current, null)) {
                        break@outer
                    }
                } while (unsafe.getObjectVolatile(holder, offset) === current)
            }
        }
        continuation.cancel(exception)
        if (!continuation.isReusable()) {
            continuation.detachChild()
        }
    }
}
