/*
 * A suspend lambda that receives a Throwable and an attempt count. It logs the failure under
 * WorkConstants.TAG, waits attempt times 30 seconds capped at WorkConstants.MAX_BACKOFF, and then
 * returns true. The delayed flag is set before the delay starts, so a resumed call skips the
 * logging and only checks the result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * 检查未完成的工作失败时记录错误，并按尝试次数延迟后重试
 */
internal class UnfinishedWorkCheckLambda(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion), Function4<Any?, Any?, Any?, Any?, Any?> {
    var cause: Throwable? = null
    var attempt: Long = 0
    var delayed: Boolean = false

    /**
     * p1 is ignored. Each call builds a new instance that carries the cause and the attempt count
     * as a Long.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val cause = p2 as Throwable
        val attempt = (p3 as Number).toLong()
        val continuation = p4 as Continuation<Any?>
        val lambda = UnfinishedWorkCheckLambda(4, continuation)
        lambda.cause = cause
        lambda.attempt = attempt
        return lambda.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val delayed = delayed
        if (delayed) {
            if (!delayed) {
                Logger2.logErrorMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            result.getOrThrow()
        } else {
            result.getOrThrow()
            val th = cause
            val attempt = attempt
            Logger3.get().error(WorkConstants.TAG, "Cannot check for unfinished work", th)
            // The backoff is in milliseconds. For example, attempt 3 gives 90000 unless
            // MAX_BACKOFF is smaller, and attempt 0 gives no wait.
            val min = Math.min(attempt * 30000L, WorkConstants.MAX_BACKOFF)
            this.delayed = true
            if (DelayHelper.delay(min, this) == coroutineSuspended) {
                return coroutineSuspended
            }
        }
        // Returns true both when the delay finishes without suspending and after a resumed delay.
        return true
    }
}
