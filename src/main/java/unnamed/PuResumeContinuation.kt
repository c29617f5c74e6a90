/*
 * Stores the resumed result, sets the sign bit of stateFlags, then calls the worker's process with
 * null to continue.
 */
package unnamed

class PuResumeContinuation(
    val worker: UserAuthManager,
) {
    var firstResult: Any? = null
    var secondResult: Any? = null
    var result: Any? = null
    var stateFlags = 0

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        stateFlags = stateFlags or Integer.MIN_VALUE
        return worker.process(null)
    }
}
