@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.migration.ReferenceToCopyMigrationWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation holding the suspended state of ReferenceToCopyMigrationWorker.doWork.
 */
internal class ReferenceToCopyContinuation(
    @JvmField val worker: ReferenceToCopyMigrationWorker,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    /** Suspension label; the sign bit marks a resumed call. */
    @JvmField
    var label = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        this.result = obj.value
        // The sign bit tells doWork this is a resumed call, so it continues from the saved label.
        this.label = this.label or Int.MIN_VALUE
        return (worker::doWork as (Continuation<Any?>) -> Any?)(this)
    }
}
