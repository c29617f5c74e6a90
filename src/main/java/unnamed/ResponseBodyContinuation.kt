/*
 * Holds the locals of SyncEngine.fetchResponseBody, such as the URL, method, body bytes and
 * response, between suspensions. When resumed, it stores the result and calls the function again
 * with null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

import okhttp3.Response

/** Suspend state of [SyncEngine.fetchResponseBody]. */
internal class ResponseBodyContinuation(
    val outer: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var requestUrl: String? = null
    var method: String? = null
    var body: Any? = null
    var bytes: ByteArray? = null
    var bodyState: Any? = null
    var headersState: Any? = null
    var callState: Any? = null
    var response: Response? = null
    var cachedResult: Any? = null
    var label: Int = 0
    var result: Any? = null
    var resultFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit of resultFlags and keeps the lower bits.
        resultFlags = resultFlags or Int.MIN_VALUE
        return outer.fetchResponseBody(null, null, null, this)
    }
}
