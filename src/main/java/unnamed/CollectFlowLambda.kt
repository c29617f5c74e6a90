/*
 * Runs one of two suspend bodies chosen by kind. Kind 0 collects flow into an ActionEmitter built
 * from onCollect and the activity. Kind 1 calls AppUtils3.repeatOnStarted on the activity, and its
 * block starts a new kind-0 lambda, so collection happens inside that block. create copies the
 * lambda for a new continuation and keeps the kind, invoke creates and runs it at once, and
 * started makes the body start only on the first pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.NativeLabListActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class CollectFlowLambda private constructor(
    @JvmField val kind: Byte,
    @JvmField val activity: NativeLabListActivity,
    @JvmField val flow: Flow2<*>,
    @JvmField val onCollect: Function1<*, *>,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Set on the first invokeSuspend call; when the coroutine resumes after suspending, it is
     * already true, so the body is skipped and Unit is returned.
     */
    @JvmField
    var started: Boolean = false

    /** Re-runs the collecting lambda while the activity is started. */
    constructor(
        activity: NativeLabListActivity,
        flow: Flow2<*>,
        onCollect: Function1<*, *>,
        completion: Continuation<Any?>?,
    ) : this(1, activity, flow, onCollect, completion)

    /** Collects [flow] into [onCollect]. */
    constructor(
        flow: Flow2<*>,
        onCollect: Function1<*, *>,
        activity: NativeLabListActivity,
        completion: Continuation<Any?>?,
    ) : this(0, activity, flow, onCollect, completion)

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (kind) {
            // The two secondary constructors differ only in parameter order, and that order picks
            // the kind: (flow, onCollect, activity) gives kind 0 and (activity, flow, onCollect)
            // gives kind 1.
            0.toByte() -> CollectFlowLambda(flow, onCollect, activity, continuation)
            else -> CollectFlowLambda(activity, flow, onCollect, continuation)
        } as Continuation<Unit>
    }

    override fun invoke(scope: Any?, continuation: Any?): Any? {
        // Every invoke works on a fresh copy from create, so one instance can be invoked
        // repeatedly without sharing started.
        return (create(scope, continuation as Continuation<*>) as CollectFlowLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failure delivered when the coroutine resumes.
        result.getOrThrow()
        if (!started) {
            started = true
            // In kind 1 the inner kind-0 lambda is built with a null completion and run with the
            // block's own continuation c.
            val outcome = when (kind) {
                0.toByte() -> (suspend {
                    flow.collect(
                    ActionEmitter(
                        onCollect,
                        activity,
                        6
                    )
                ) }).startCoroutineUninterceptedOrReturn(this)
                else -> (suspend { AppUtils3.repeatOnStarted(
                    activity
                ) { suspendCoroutineUninterceptedOrReturn<Any?> { c ->
                    CollectFlowLambda(flow, onCollect, activity, null).invoke(this, c) } }
                }).startCoroutineUninterceptedOrReturn(this)
            }
            // Passing COROUTINE_SUSPENDED up lets the caller wait; the later resume comes back
            // here with started already true.
            if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        }
        return Unit
    }
}
