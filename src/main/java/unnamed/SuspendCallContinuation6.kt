/*
 * Holds the saved state of a suspended lookupCloudSource call on PhotoSplitter and re-enters that
 * method when resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendCallContinuation6(val owner: PhotoSplitter, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var savedState: Any? = null
    var savedOffset = 0L
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit of label is set on every resume, before re-entry.
        label = (label or Int.MIN_VALUE)
        return owner.lookupCloudSource(null, this)
    }
}
