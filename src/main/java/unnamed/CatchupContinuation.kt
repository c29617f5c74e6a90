/*
 * Carries the suspended state of CloudSyncCatchupWorker.doWork: resuming stores the incoming
 * result and re-enters doWork with this object, so the worker can continue from the point recorded
 * in label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.sync.CloudSyncCatchupWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CatchupContinuation(
    val worker: CloudSyncCatchupWorker,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label = 0
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label while keeping the lower bits that hold the resume point.
        label = label or Int.MIN_VALUE
        return (worker::doWork as (Continuation<Any?>) -> Any?)(this)
    }
}
