/*
 * Runs one of two suspend jobs, chosen by `kind`, as a `SuspendLambda` with two parameters.
 * `create` builds a fresh copy for each call, and `invoke` runs that copy at once. `started` tells
 * a first entry apart from a resumption: the first entry starts the suspending call and returns
 * the suspend marker if it suspends, and a later resume rethrows any failure and then finishes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.util.Log
import com.selrotec.SelrotecApp
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Kind 0 runs a user-initiated full sync on a [FilmRollViewModel]; any other kind waits for the
 * sync engine of a [SelrotecApp] and, when [forceSync] is set, schedules an entitlement-changed sync.
 */
internal class ProStatusSyncLambda(
    @JvmField val owner: Any,
    @JvmField val forceSync: Boolean,
    completion: Continuation<Any?>?,
    @JvmField val kind: Byte,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * `started` is set just before the suspending call starts, so when the frame is resumed
     * `invokeSuspend` skips straight to finishing.
     */
    @JvmField
    var started: Boolean = false

    /**
     * If `owner` is not of the type expected for its kind, the cast fails with
     * `ClassCastException`.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        when (kind.toInt()) {
            // Kind is normalised here. Kind 0 stays 0, and every other kind becomes 1 with a
            // SelrotecApp owner.
            0 -> ProStatusSyncLambda(owner as FilmRollViewModel, forceSync, completion as Continuation<Any?>, 0)
            else -> ProStatusSyncLambda(owner as SelrotecApp, forceSync, completion as Continuation<Any?>, 1)
        }

    /**
     * Both branches do the same thing: build a fresh copy and start it with `Unit`.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (kind.toInt()) {
            0 -> (create(p1, p2 as Continuation<*>) as ProStatusSyncLambda).invokeSuspend(Result.success(Unit))
            else -> (create(p1, p2 as Continuation<*>) as ProStatusSyncLambda).invokeSuspend(Result.success(Unit))
        }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind.toInt()) {
            0 -> {
                if (started) {
                    if (!started) {
                        Logger2.logErrorMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume, a failure from the full sync is rethrown to the caller; otherwise
                    // the result is `Unit`.
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val viewModel = owner as FilmRollViewModel
                    started = true
                    // `forceSync` is passed for both parameters. If the call suspends, the marker
                    // is returned and the lambda continues later through `invokeSuspend`.
                    if (suspend { viewModel.runUserInitiatedFullSync(forceSync, forceSync) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            else -> {
                val app = owner as SelrotecApp
                // Errors on this path, including a failure passed in on resume, are caught and
                // logged as a warning; the lambda still returns `Unit`.
                val self: Exception? =
                    try {
                        if (started) {
                            if (!started) {
                                Logger2.logErrorMessage("call to 'resume' before 'invoke' with coroutine")
                                return null
                            }
                            result.throwOnFailure()
                        } else {
                            result.throwOnFailure()
                            val syncEngine = app.syncEngine
                            started = true
                            if (syncEngine.awaitInitialization(this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        // The sync is triggered only once initialization has finished, whether it
                        // finished at once or after a resume; with `forceSync` false the lambda
                        // only waits.
                        if (forceSync) {
                            app.syncScheduler.triggerSync(SyncEvent.EntitlementChanged)
                        }
                        null
                    } catch (e: Exception) {
                        e
                    }
                if (self != null) {
                    Log.w("SelrotecApp", "Pro status sync error", self)
                }
                return Unit
            }
        }
    }
}
