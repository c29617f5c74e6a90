/*
 * Coroutine body that sets two Compose int states in one step: valueState gets initialValue, and
 * clampedState gets minimumValue raised to at least 1. create copies the captured arguments into a
 * fresh instance, and invoke builds that copy and runs it at once, so it never suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.MutableIntState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

internal class ClampedIntStateSuspendLambda(
    @JvmField val initialValue: Int,
    @JvmField val minimumValue: Int,
    @JvmField val valueState: MutableIntState,
    @JvmField val clampedState: MutableIntState,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun create(any: Any?, cont: Continuation<*>): ClampedIntStateSuspendLambda {
        return ClampedIntStateSuspendLambda(initialValue, minimumValue, valueState, clampedState, cont as Continuation<Any?>)
    }

    override fun invoke(any1: Any?, any2: Any?): Any? {
        return (create(any1, any2 as Continuation<*>) as ClampedIntStateSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(any: Result<Any?>): Any? {
        valueState.intValue = initialValue
        // Example: a minimumValue of 0 or -5 stores 1, while 4 stores 4.
        clampedState.intValue = minimumValue.coerceAtLeast(1)
        return Unit
    }
}
