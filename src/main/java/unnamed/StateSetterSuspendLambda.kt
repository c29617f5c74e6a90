@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/** Suspend block that sets [state] to `true`; [kind] is carried over into the copies made by [create]. */
internal class StateSetterSuspendLambda(
    val state: MutableState<Boolean>,
    continuation: Continuation<Any?>?,
    val kind: Byte,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (kind) {
            // The value argument is ignored. Kind 0 stays 0, and every other kind becomes 1.
            0.toByte() -> StateSetterSuspendLambda(state, completion as Continuation<Any?>, 0)
            else -> StateSetterSuspendLambda(state, completion as Continuation<Any?>, 1)
        }

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        // Each call runs a fresh copy. p1 must be a CoroutineScope or the cast throws.
        return (create(scope, continuation) as StateSetterSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result rethrows here, so the state is left unchanged.
        result.getOrThrow()
        // Only ever sets true. Nothing here resets it to false.
        state.value = true
        return Unit
    }
}
