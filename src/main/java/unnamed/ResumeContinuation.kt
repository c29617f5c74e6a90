/*
 * Holds saved locals for PhotoSplitter.resolveSource across suspensions. On resume, invokeSuspend
 * records the result, sets the high bit of label, and calls resolveSource again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class ResumeContinuation(
    val owner: PhotoSplitter,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var savedArg1: Any? = null
    var savedArg2: Any? = null
    var savedRef: Ref.ObjectRef<Any?>? = null
    var savedArg3: Any? = null
    var savedArg4: Any? = null
    var lastResult: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.lastResult = result
        // The low bits of label keep the resume point, and the high bit is set alongside them.
        this.label = this.label or Int.MIN_VALUE
        return this.owner.resolveSource(null, this)
    }
}
