/*
 * Wraps common kotlinx.coroutines Job operations as static helpers, each reading the Job element
 * of a CoroutineContext through the private extension at the end. When a context holds no Job,
 * cancelJob does nothing, ensureActive passes and isJobActive reports true.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

@OptIn(InternalCoroutinesApi::class)
object JobUtils {
    /**
     * Job(null) creates an active Job with no parent.
     */
    fun createJob() = Job(null)

    fun cancelJob(
        context: CoroutineContext,
        cause: CancellationException?,
    ) {
        context.coroutineContextNullable?.cancel(cause)
    }

    suspend fun joinOrRun(job: Job) {
        // The job is always cancelled first, so join returns only after it has finished cancelling
        // or had already completed.
        job.cancel(null)
        job.join()
    }

    fun ensureActive(context: CoroutineContext) {
        val job = context.coroutineContextNullable
        // Only a present Job that is no longer active throws.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
    }

    fun getJob(context: CoroutineContext): Job? {
        val job = context.coroutineContextNullable
        if (job != null) {
            return job
        }
        // This is reached only when the context has no Job.
        Errors.illegalState(context, "Current context doesn't contain Job in it: ")
        return null
    }

    fun invokeOnCompletion(
        job: Job,
        handler: (Throwable?) -> Unit,
    ): DisposableHandle = job.invokeOnCompletion(handler)

    /** The job of [context], which must hold one. */
    fun jobOf(context: CoroutineContext): Job = getJob(context)!!

    /** Calls [handler] as soon as [job] starts cancelling, or at once when it already has. */
    fun invokeOnCancelling(job: Job, handler: (Throwable?) -> Unit): DisposableHandle =
        job.invokeOnCompletion(onCancelling = true, invokeImmediately = true, handler = handler)

    fun isJobActive(context: CoroutineContext) = context.coroutineContextNullable?.isActive ?: true

    /**
     * get(Job) looks the element up by the Job key and yields null when it is absent.
     */
    private val CoroutineContext.coroutineContextNullable: Job?
        inline get() = get(Job)
}
