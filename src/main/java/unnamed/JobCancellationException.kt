package unnamed

import java.util.concurrent.CancellationException
import kotlin.jvm.Transient
import kotlinx.coroutines.Job

/**
 * Cancellation exception that carries the [job] it belongs to. No stack trace is recorded.
 *
 * @param message the detail message.
 * @param cause the cause of this exception (see [Throwable.cause]).
 * @param job the job that was cancelled.
 */
public class JobCancellationException public constructor(
    message: String,
    cause: Throwable?,
    @Transient @JvmField public val job: Job
) : CancellationException(message) {
    init {
        // The superclass constructor takes only a message, so the cause is attached here;
        // initCause may be called only once.
        if (cause != null) initCause(cause)
    }
    /**
     * Skips capturing a stack trace, since cancellation is expected control flow and may be thrown
     * often.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray<StackTraceElement>()
        return this
    }

    /**
     * Equal when message, job and cause all match; hashCode combines the same three fields.
     */
    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException &&
                other.message == message &&
                other.job == job &&
                other.cause == cause

    /**
     * Uses the fields compared in equals, keeping the two consistent.
     */
    override fun hashCode(): Int =
        (message.hashCode()
                .times(31) + job.hashCode())
                .times(31) + (cause?.hashCode() ?: 0)

    override fun toString(): String = "${super.toString()}; job=$job"
}
