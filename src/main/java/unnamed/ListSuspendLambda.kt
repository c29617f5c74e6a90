/*
 * Wraps a two-argument suspend function that awaits ApiErrorParser.awaitAll over a fixed list.
 * invoke builds a fresh copy through create and runs it. On its first run the copy calls awaitAll,
 * and a later resume hands back awaitAll's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda over [items]; copies made by [create] keep the [variant].
 * Arity 2: one param + completion continuation.
 */
internal class ListSuspendLambda(
    @JvmField val items: ArrayList<*>,
    completion: Continuation<Any?>?,
    @JvmField val variant: Byte,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField
    var started: Boolean = false

    /**
     * The incoming value is ignored. Any nonzero variant is normalized, so a lambda built with
     * variant 5 makes copies carrying 1.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant.toInt()) {
            0 -> ListSuspendLambda(items, completion as Continuation<Any?>, 0)
            else -> ListSuspendLambda(items, completion as Continuation<Any?>, 1)
        } as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call runs on its own new copy, so the started flag of one invocation never affects
        // another.
        return (create(p1, p2 as Continuation<*>) as ListSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // started is true only when awaitAll suspended and this is its resume; any failure is
        // rethrown, otherwise its value is returned as the lambda's result.
        if (started) {
            result.throwOnFailure()
            return result.value
        }
        result.throwOnFailure()
        started = true
        return ApiErrorParser.awaitAll(items, this)
    }
}
