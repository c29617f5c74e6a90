/*
 * Resumption frame for PhotoShareHelper.shareImage, keeping four local fields plus the resumed
 * value and label. invokeSuspend calls shareImage again through a four-argument cast, with three
 * nulls and this frame, and returns its outcome unwrapped, suspended or not.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class FlowContinuation(@JvmField val owner: PhotoShareHelper, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var local0: Any? = null
    @JvmField var local1: Any? = null
    @JvmField var local2: Any? = null
    @JvmField var local3: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return (owner::shareImage as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, this)
    }
}
