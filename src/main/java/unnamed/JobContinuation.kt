/*
 * Keeps the locals of SyncCoordinator.sync across a suspension so sync can continue from label
 * after resuming. These are the pending request, its key, an interim result, a flag, and two Ref
 * holders for an error and a result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.Serializable
import kotlin.Result
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * SyncCoordinator.sync 挂起时保存局部状态的续体。
 */
internal class JobContinuation(
    private val owner: SyncCoordinator,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var label: Int = 0
    var payload: Any? = null
    var savedRequest: PendingRequest? = null
    var savedKey: Serializable? = null
    var savedResult: Any? = null
    var flag: Boolean = false
    var errorRef: Ref.ObjectRef<Any?>? = null
    var resultRef: Ref.ObjectRef<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        payload = result
        // 最高位标记为恢复执行
        label = label or Int.MIN_VALUE
        // sync is re-entered with false and null, so those arguments carry nothing on resumption.
        // payload keeps the whole Result rather than its unwrapped value.
        return owner.sync(false, null, this)
    }
}
