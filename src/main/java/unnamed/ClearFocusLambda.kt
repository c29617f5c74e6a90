/*
 * Suspend lambda that clears focus on its captured FocusManager when run in a coroutine with a
 * CoroutineScope receiver. invoke builds a fresh instance through create and runs its body at
 * once, and that body never suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.ui.focus.FocusManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

internal class ClearFocusLambda(
    val focusManager: FocusManager,
    completion: Continuation<Any?>?,
    val kind: Byte,
) : SuspendLambda(2, completion),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope?
        val continuation = p2 as Continuation<*>
        return (create(scope, continuation) as ClearFocusLambda).invokeSuspend(Result.success(Unit))
    }

    /**
     * Copies the FocusManager into a new instance; kind values other than 0 and 1 become 2.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind.toInt()) {
            0 -> ClearFocusLambda(focusManager, completion as Continuation<Any?>, 0)
            1 -> ClearFocusLambda(focusManager, completion as Continuation<Any?>, 1)
            else -> ClearFocusLambda(focusManager, completion as Continuation<Any?>, 2)
        }
    }

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        // A failed resume result is rethrown before focus is touched.
        value.getOrThrow()
        focusManager.clearFocus()
        return Unit
    }
}
