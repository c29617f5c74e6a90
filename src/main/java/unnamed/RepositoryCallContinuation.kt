/*
 * Resumable frame for FilmRollViewModel.refreshRollsForOrder whose fields carry the call's state
 * between suspensions. On resume it stores the raw Result, sets label's sign bit and re-enters
 * refreshRollsForOrder with null arguments and itself. COROUTINE_SUSPENDED is passed straight
 * back; any other return is wrapped in a Result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class RepositoryCallContinuation(
    private val onRestorePhotoSync: FilmRollViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField var order: Any? = null
    @JvmField var spilled: Any? = null
    @JvmField var onBinding: Any? = null
    @JvmField var onDevelopRollDate: Any? = null
    var result: Any? = null
    var label: Int = 0;
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result;
        this.label = this.label or Int.Companion.MIN_VALUE;
        val y = FilmRollViewModel.Companion.backgroundScope
        val x = this.onRestorePhotoSync.refreshRollsForOrder(null, null, null, this)
        if (x == COROUTINE_SUSPENDED) {
            return x
        }
        // The call hands back the unboxed Result value, so box it again
        return Result<Any?>(x)
    }
}
