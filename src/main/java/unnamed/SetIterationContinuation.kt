/*
 * Holds the progress of SyncEngine.syncPhase through a set, including the set, its iterator and
 * the current item, between suspensions. When resumed, it saves the result, sets the top bit of
 * resultFlags and calls syncPhase again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Suspend state of [SyncEngine.syncPhase]. */
internal class SetIterationContinuation(
    val outer: SyncEngine,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var set: Set<*>? = null
    var iterator: Iterator<*>? = null
    var item: Any? = null
    var value: Any? = null
    var label: Int = 0
    var result: Any? = null
    var resultFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        resultFlags = resultFlags or Int.MIN_VALUE
        return outer.syncPhase(null, this)
    }
}
