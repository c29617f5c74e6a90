/*
 * Holds the suspended state of SharedFlowSource.collect. label records where to resume, and the
 * saved fields keep the emitter and value across the suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * SharedFlowSource.collect 挂起时保存局部状态的续体。
 */
internal class FlowCollectContinuation(
    private val owner: SharedFlowSource,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0
    var value: Any? = null
    var savedEmitter: wz0<Any?>? = null
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.value = result.value
        // 最高位标记为恢复执行
        label = label or Int.MIN_VALUE
        // collect is called again with a null collector, so everything it needs after resuming
        // must come from this continuation's fields.
        return owner.collect(null, this)
    }
}
