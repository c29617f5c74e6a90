// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

// Continuation of SyncRepository.processItems's state machine.
internal class StateMachineContinuation4(
    val self: SyncRepository,
    c: ContinuationImpl
) : ContinuationImpl(c) {
    /**
     * Holds the value or failure delivered on resumption.
     */
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(arg: Result<Any?>): Any? {
        this.result = arg.value
        // The sign bit flags a resumption, so processItems reads its progress from this object.
        this.label = this.label or Int.MIN_VALUE
        return self.processItems(this)
    }
    /**
     * From here down, processItems keeps its list, map, mutex, iterator, loop index and count
     * while suspended, and they are restored on re-entry.
     */
    var itemsList: List<Any?>? = null
    var valuesMap: Map<Any?, Any?>? = null
    var owner: Mutex? = null
    var iterator: Iterator<Any?>? = null
    var stateE: Any? = null
    var stateF: Any? = null
    var stateG: Any? = null
    var stateH: Any? = null
    var stateI: Any? = null
    var stateJ: Any? = null
    var index: Int = 0
    var count: Int = 0
}
