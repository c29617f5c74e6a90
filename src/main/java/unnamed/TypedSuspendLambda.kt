/*
 * Two-argument coroutine body that runs owner.perform once and ends with Unit. create keeps
 * variant 0 and maps any other variant to 1. The invoked flag records that perform has started, so
 * a resumed call skips straight to returning Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

internal class TypedSuspendLambda(
    @JvmField val owner: SuspendTask,
    completion: Continuation<Any?>?,
    @JvmField val variant: Byte
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    @JvmField var invoked: Boolean = false

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant.toInt()) {
            0 -> TypedSuspendLambda(owner, completion as Continuation<Any?>, 0)
            else -> TypedSuspendLambda(owner, completion as Continuation<Any?>, 1)
        }
    }

    public override fun invoke(value: Any?, completion: Any?): Any? {
        return (this.create(value, completion as Continuation<*>) as TypedSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        // Rethrows a failure delivered on resume, so an exception from perform surfaces here.
        result.getOrThrow()
        if (!invoked) {
            invoked = true
            if (owner.perform(this) == coroutineSuspended) {
                return coroutineSuspended
            }
        }
        return Unit
    }
}
