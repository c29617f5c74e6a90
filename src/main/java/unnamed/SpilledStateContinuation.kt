/*
 * Stores the resume label, the incoming result and up to ten saved locals for
 * CommerceManager.purchase, so a purchase can pause and continue from where it stopped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * CommerceManager.purchase 挂起时保存局部状态的续体。
 */
internal class SpilledStateContinuation(
    private val owner: CommerceManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    var savedA: Any? = null
    var savedB: Any? = null
    var savedC: Any? = null
    var savedD: Any? = null
    var savedE: Any? = null
    var savedF: Any? = null
    var savedG: Any? = null
    var savedH: Any? = null
    var savedI: Any? = null
    var savedJ: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // 最高位标记为恢复执行
        label = label or Int.MIN_VALUE
        // purchase is called through a function reference cast to a six-argument function, with
        // five nulls and this continuation, so its state comes from the fields here.
        val ret = (owner::purchase as (Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, null, null, this)
        // The COROUTINE_SUSPENDED marker is passed through unchanged so the caller keeps waiting.
        // Any other return is wrapped, so a returned value x becomes Result.success(x).
        return if (ret == COROUTINE_SUSPENDED) ret else Result.success(ret)
    }
}
