/*
 * Resumable frame for FilmRollViewModel.loadRollsInBulk. Its fields keep the call's locals, such
 * as an iterator, the current item and a counter, between suspensions. When resumed, invokeSuspend
 * stores the resumed value, sets label's sign bit and re-enters loadRollsInBulk with this same
 * frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class BulkLoadContinuation(
    private val repairRollThumbnails: FilmRollViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField var onBindRollsFromRemote: String? = null
    @JvmField var onPhotoAddProgress: Any? = null
    @JvmField var onSetRollFinished: Any? = null
    @JvmField var pendingValue: Any? = null
    @JvmField var rollOrderDevice: Iterator<*>? = null
    var currentItem: Any? = null
    var counter: Int = 0
    var result: Any? = null
    var label: Int = 0;
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value;
        this.label = this.label or Int.Companion.MIN_VALUE;
        val y = FilmRollViewModel.Companion.backgroundScope
        return this.repairRollThumbnails.loadRollsInBulk(null as String?, this)
    }
}
