/*
 * Keeps the locals of FilmRollViewModel.matchLabSkus alive while it is suspended, and resumes that
 * method when the awaited result arrives. Each saved field holds one local between steps, and
 * label records the step to continue from. invokeSuspend stores the result and re-enters
 * matchLabSkus with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class BulkSaveContinuation(
    val owner: FilmRollViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var savedValue: Any? = null
    var savedName: String? = null
    var savedMap: Map<*, *>? = null
    var savedItem: Any? = null
    var savedEntry: Any? = null
    var savedDestination: Collection<*>? = null
    var savedIterator: Iterator<*>? = null
    var savedElement: Any? = null
    var savedGroup: RollGroupInfo? = null
    var savedSelection: Any? = null
    var savedOption: Any? = null
    var savedMatch: Any? = null
    var savedCandidate: Any? = null
    var savedFallback: Any? = null
    var savedLookup: Map<*, *>? = null
    var savedText: String? = null
    var savedPending: Any? = null
    var savedResults: Collection<*>? = null
    var savedFlag: Boolean = false
    var savedIndex: Int = 0
    var savedCount: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        result = value
        // OR with Int.MIN_VALUE sets only the sign bit and leaves the other bits of label
        // unchanged.
        label = label or Int.MIN_VALUE
        return owner.matchLabSkus(null, false, null, this) as Any?
    }
}
