/*
 * A two-argument suspend lambda that ignores both arguments and returns Unit. Each invocation
 * builds a fresh instance through create and runs it at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * 不做任何事的挂起回调。
 */
internal class NoOpCollectorLambda(
    arity: Int,
    completion: Continuation<Any?>?,
) : SuspendLambda(arity, completion), (Any?, Any?) -> Any? {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return NoOpCollectorLambda(2, completion as Continuation<Any?>)
    }

    override fun invoke(
        ignored: Any?,
        cont: Any?,
    ): Any? = (create(ignored as tz0, cont as Continuation<*>) as NoOpCollectorLambda)
        .invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // getOrThrow rethrows a failed result. On success the body does nothing and finishes with
        // Unit.
        result.getOrThrow()
        return Unit
    }
}
