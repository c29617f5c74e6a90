/*
 * A continuation bound to a CameraPickerView. When resumed, it records the result, sets the top
 * bit of labelBits and calls owner.loadModels again with false and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation2(
    val owner: CameraPickerView,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var flag: Boolean = false
    var tag: String? = null
    var savedArg: Any? = null
    var result: Any? = null
    var labelBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        labelBits = labelBits or Int.MIN_VALUE
        return (owner::loadModels as (Any?, Continuation<Any?>) -> Any?)(false, this)
    }
}
