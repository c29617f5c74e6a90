package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

object JobUtils {
    fun createJob() = DefaultJob(null)

    fun cancelJob(
        context: CoroutineContext,
        cause: CancellationException?,
    ) {
        // A context without a Job makes this a no-op.
        context.coroutineContextNullable?.cancel(cause)
    }

    suspend fun joinOrRun(job: ModalBottomSheetOpenEffect) {
        // Cancels first, then suspends until the job has fully completed.
        job.cancel(null)
        job.join()
    }

    fun ensureActive(context: CoroutineContext) {
        val job = context.coroutineContextNullable
        // Throws only when a Job is present and no longer active; no Job never throws.
        if (job != null && !job.isActive) {
            throw job.toCancellationException()
        }
    }

    fun getJob(context: CoroutineContext): ModalBottomSheetOpenEffect? {
        val job = context.coroutineContextNullable
        if (job != null) {
            return job
        }
        // If illegalState returns, callers get null.
        Errors.illegalState(context, "Current context doesn't contain Job in it: ")
        return null
    }

    fun invokeOnCompletion(
        job: ModalBottomSheetOpenEffect,
        handler: CompletionHandler2,
    ): ModalBottomSheetOpenEffect1 = when (job) {
        is CoroutineJob2 -> job.attachCompletionHandler(true, handler)
        else -> job.registerCompletionHandler(
            handler.handlesCancelling(),
            true,
            CompletionAdapter(handler),
        )
    }

    /**
     * A context with no Job counts as active.
     */
    fun isJobActive(context: CoroutineContext) = context.coroutineContextNullable?.isActive ?: true

    private val CoroutineContext.coroutineContextNullable: ModalBottomSheetOpenEffect?
        inline get() = get(ModalBottomSheetOpenEffect.DefaultContextKey)
}
