/*
 * On any error, cancels the task, first storing an ErrorCodeCancellation's code as the stop reason
 * if the reason still holds -256.
 */
package unnamed

class CancelOnError(
    val holder: StopReasonHolder,
    val task: CancellableTask,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        if (e is ErrorCodeCancellation) {
            holder.stopReason.compareAndSet(-256, e.code)
        }

        task.cancel(false)
    }
}
