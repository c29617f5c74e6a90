/*
 * Handles a job's completion or failure, recording a stop code and closing an async trace.
 */
package unnamed

class ErrorHandlerLambda(
    val cache: StoppableWorker,
    val reportErrors: Boolean,
    val tag: String?,
    val task: Session,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e is ErrorCodeCancellation) {
            val code = e.code
            // The compare-and-set only takes effect while stopReason still holds -256, so the
            // first cancellation code is kept and later ones are dropped.
            cache.stopReason.compareAndSet(-256, code)
        }
        if (reportErrors) {
            val tagValue = tag
            if (tagValue != null) {
                // The trace is ended only when reporting is on and a tag exists; its id is the
                // hash of the session key, which must match the id used to begin it.
                SelrotecUtils2.endAsyncTrace(task.key.hashCode(),
                    tagValue)
            }
        }
    }
}
