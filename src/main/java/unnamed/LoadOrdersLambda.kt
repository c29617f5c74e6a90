/*
 * Suspend lambda that passes orders to the activity's viewModel: kind 0 calls refreshFilmModels
 * and other kinds call reloadFilmModels. create copies it for a new continuation with the same
 * kind, invoke creates and runs it at once, and started makes the call happen only once, so a
 * resume just returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.NativeMyOrdersActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class LoadOrdersLambda(
    @JvmField val activity: NativeMyOrdersActivity,
    @JvmField val orders: List<Any?>,
    completion: Continuation<Any?>?,
    @JvmField val kind: Byte,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    @JvmField
    var started: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        LoadOrdersLambda(activity, orders, completion as Continuation<Any?>, kind) as Continuation<Unit>

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        return (create(scope, continuation as Continuation<*>) as LoadOrdersLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        if (!started) {
            // The viewModel is read once on the first pass and captured by the suspend block.
            val bx = activity.viewModel
            started = true
            val outcome = when (kind) {
                0.toByte() -> (suspend { bx.refreshFilmModels(orders) }).startCoroutineUninterceptedOrReturn(this)
                else -> (suspend { bx.reloadFilmModels(orders) }).startCoroutineUninterceptedOrReturn(this)
            }
            // Suspension is passed to the caller; the resume comes back with started true and
            // returns Unit.
            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        }
        return Unit
    }
}
