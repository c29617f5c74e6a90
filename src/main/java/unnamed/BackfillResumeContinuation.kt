/*
 * Holds saved locals and the resumed result for a suspended backfill call, and on resumption sets
 * the sign bit of stateFlags and re-enters the worker's resolveTask with a null argument.
 */
package unnamed

import com.selrotec.data.sync.cloudproxy.CloudProxyBackfillWorker

class BackfillResumeContinuation(
    val worker: CloudProxyBackfillWorker,
) {
    var localA: Any? = null
    var localB: Any? = null
    var localC: Any? = null
    var localD: Any? = null
    var localE: Any? = null
    var result: Any? = null
    var stateFlags = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        stateFlags = stateFlags or Integer.MIN_VALUE
        return (worker::resolveTask as suspend (Any?) -> Any?)(null)
    }
}
