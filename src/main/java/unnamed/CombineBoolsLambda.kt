/*
 * Merges two Booleans with an optional override. A non-null override decides the result; otherwise
 * the result is the logical AND of the first two values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function4

internal class CombineBoolsLambda(
    arity: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(arity, completion), Function4<Any?, Any?, Any?, Any?, Any?> {
    var firstValue: Boolean = false
    var secondValue: Boolean = false
    var `override`: Boolean? = null

    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
        completion: Any?,
    ): Any? {
        // A fresh instance is built for every call, so separate invocations never share the three
        // stored fields.
        val l = CombineBoolsLambda(4, completion as Continuation<Any?>)
        l.firstValue = first as Boolean
        l.secondValue = second as Boolean
        l.`override` = third as Boolean?
        return l.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val firstValue = firstValue
        val secondValue = secondValue
        val `override` = `override`
        result.getOrThrow()
        // Example: override null, first true, second false gives false. Override false gives false
        // even when both flags are true.
        return `override` ?: (firstValue && secondValue)
    }
}
