/*
 * Runs a two-argument suspend block that reads the bitmap held in a Compose MutableState and
 * passes it to disposeDetails. create builds a fresh copy with the same callback, state and mode,
 * bound to the given completion. invoke runs that copy at once with a success result.
 * invokeSuspend never suspends, so the whole block finishes in one step and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Mode 0 hands a present bitmap to the callback, mode 1 reports a missing one with null.
internal class BitmapCallbackSuspendLambda(
    val disposeDetails: (Bitmap?) -> Unit,
    val function2: MutableState<Bitmap?>,
    continuation: Continuation<Any?>?,
    val handleDetails: Byte,
) : SuspendLambda(2, continuation), (Any?, Any?) -> Any? {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Any mode other than 0 is rebuilt as mode 1, so a value of 5 behaves exactly like 1 from
        // the copy onward.
        return when (handleDetails) {
            0.toByte() -> BitmapCallbackSuspendLambda(
                disposeDetails,
                function2,
                completion as Continuation<Any?>,
                0,
            ) as Continuation<Unit>

            else -> BitmapCallbackSuspendLambda(
                disposeDetails,
                function2,
                completion as Continuation<Any?>,
                1,
            ) as Continuation<Unit>
        }
    }

    /**
     * p1 goes to create but is not stored. The copy's invokeSuspend is called directly rather than
     * dispatched, so the callback runs on the caller's thread before invoke returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (handleDetails) {
            0.toByte() -> (create(p1, p2 as Continuation<*>) as BitmapCallbackSuspendLambda)
                .invokeSuspend(Result.success(Unit))

            else -> (create(p1, p2 as Continuation<*>) as BitmapCallbackSuspendLambda)
                .invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (handleDetails) {
            0.toByte() -> {
                // A failure result is rethrown before the state is read, so the callback never
                // sees a bitmap on an error path.
                result.getOrThrow()
                val cropped = function2.value
                val unit = if (cropped == null) {
                    Unit
                } else {
                    disposeDetails(cropped)
                    Unit
                }
                return unit
            }

            else -> {
                result.getOrThrow()
                // A non-null bitmap is ignored in this mode, and the callback fires only to report
                // the missing case.
                if (function2.value == null) {
                    disposeDetails(null)
                }
                return Unit
            }
        }
    }
}
