/*
 * Resume state for the suspending CloudProxyBackfillWorker.downloadOriginal: the task and label
 * fields persist between calls, and invokeSuspend records the incoming result and calls
 * downloadOriginal again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.local.entity.CloudProxyBackfillTask
import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BackfillWorkerContinuation2(
        val worker: CloudProxyBackfillWorker,
        completion: ContinuationImpl
    ) : ContinuationImpl(completion) {
        var task: CloudProxyBackfillTask? = null
        var result: Any? = null
        var label: Int = 0
        public override fun invokeSuspend(
            `$result`: Result<Any?>
        ): Any? {
            // Stores the raw contents of the Result, so a failure is kept as its failure object
            // instead of being thrown here.
            this.result = `$result`.value
            this.label = this.label or Int.MIN_VALUE
            // Whatever downloadOriginal returns, including a suspension marker, is handed straight
            // back to the caller of invokeSuspend.
            return (worker::downloadOriginal as (Any?, Continuation<Any?>) -> Any?)(null, this)
        }
    }
