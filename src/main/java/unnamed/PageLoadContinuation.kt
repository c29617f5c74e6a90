/*
 * Resumes CacheExpiry.loadPage after a suspension. invokeSuspend stores the incoming result, sets
 * the sign bit of label, and calls loadPage again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PageLoadContinuation(
    val owner: CacheExpiry,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        label = label or Int.MIN_VALUE
        return (owner::loadPage as (Continuation<Any?>) -> Any?)(this)
    }
}
