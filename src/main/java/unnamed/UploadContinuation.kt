/*
 * Continuation for ThumbUploadClient.confirmThumbUpload with two untyped state slots. On resume it
 * stores the Result, sets the sign bit of label, and calls confirmThumbUpload again with nulls and
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class UploadContinuation(
    val owner: ThumbUploadClient,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var state0: Any? = null
    var state1: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        label = label or Int.MIN_VALUE
        return (owner::confirmThumbUpload as (Any?, Any?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
