/*
 * Keeps the suspended state of ContactSheetRender.loadBitmap as a ContinuationImpl; on resume,
 * invokeSuspend stores the result, marks flags and calls loadBitmap again, passing itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContactSheetLoadContinuation(
    private val owner: ContactSheetRender,
    completion: (Continuation<Any?>)?
) : ContinuationImpl(completion) {
    var firstResult: Any? = null
    var secondResult: Any? = null
    var tag: String? = null
    var firstArg: Any? = null
    var secondArg: Any? = null
    var thirdArg: Any? = null
    var label: Int = 0
    var result: Any? = null
    var flags: Int = 0

    override fun invokeSuspend(resumeResult: Result<Any?>): Any? {
        result = resumeResult
        // OR with Int.MIN_VALUE sets only the sign bit, so the other bits of flags are kept.
        flags = flags.or(Int.MIN_VALUE)
        return (owner::loadBitmap as (Any?, Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, 0, null, this)
    }
}
