/*
 * Supplies one shared job element that reports itself as permanently active, so code running under
 * this context never sees cancellation through it. Child attachment and listener registration
 * return a no-op handle and record nothing. Waiting for completion and asking for a cancellation
 * cause both throw, because the job never completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * A job that is always active and never cancelled.
 */
class AlwaysActiveJob(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineJob {

    /**
     * Children are not tracked, so a child's failure never reaches this job and childSequence
     * stays empty.
     */
    override fun attach(child: ChildJobRef): ChildLink = NoOpHandle.instance

    override fun cancel(cause: CancellationException?) {
    }

    override fun childSequence(): Sequence<CoroutineJob> = emptySequence()

    override fun await(continuation: ContinuationImpl): Any? {
        throw UnsupportedOperationException("This job is always active")
    }

    override val isActive: Boolean
        get() = true

    override val isCancelled: Boolean
        get() = false

    override fun cancellationCause(): CancellationException {
        throw IllegalStateException("This job is always active")
    }

    override fun addCompletionListener(listener: (Throwable?) -> Unit): DisposeHandle = NoOpHandle.instance

    /**
     * Returns false because there is nothing to start; the job is already active.
     */
    override fun start(): Boolean = false

    override fun toString(): String = "NonCancellable"

    override fun addStateListener(firstFlag: Boolean, secondFlag: Boolean, callback: CompletionCallback): DisposeHandle =
        NoOpHandle.instance

    companion object {
        @JvmField
        val instance = AlwaysActiveJob(JobKey.instance)
    }
}
