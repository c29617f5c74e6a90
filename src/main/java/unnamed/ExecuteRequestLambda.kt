/*
 * Wraps one blocking OkHttp call as a two-argument suspend lambda that a coroutine builder can
 * start with a scope. invoke builds a fresh instance bound to the given continuation and runs
 * invokeSuspend on it straight away. The body has no suspension point, so it returns the Response
 * itself and never COROUTINE_SUSPENDED.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

/** Executes [request] synchronously with the owner's HTTP client. */
internal class ExecuteRequestLambda(
    val owner: SyncManager,
    val request: Request,
    continuation: Continuation<*>?,
    val variant: Byte
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Any variant other than 0 becomes 1. Both variants run the same body, so this choice changes
     * no behavior.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val variant = this.variant
        val request = this.request
        val owner = this.owner
        return when (variant) {
            0.toByte() -> ExecuteRequestLambda(owner, request, completion, 0)
            else -> ExecuteRequestLambda(owner, request, completion, 1)
        } as Continuation<Unit>
    }

    /**
     * p1 must be a CoroutineScope and p2 a Continuation. The body runs at once on a fresh copy.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val variant = this.variant
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (variant) {
            0.toByte() -> (create(scope, continuation) as ExecuteRequestLambda).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as ExecuteRequestLambda).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val variant = this.variant
        val request = this.request
        val owner = this.owner
        when (variant) {
            0.toByte() -> {
                result.throwOnFailure()
                // execute() blocks the calling thread until the response headers arrive and throws
                // IOException on network failure. The returned Response has to be closed by
                // whoever receives it.
                return (owner.httpClient.value as OkHttpClient).newCall(request).execute()
            }
            else -> {
                result.throwOnFailure()
                return (owner.httpClient.value as OkHttpClient).newCall(request).execute()
            }
        }
    }
}
