/*
 * Holds the suspended state of CloudProxyBackfillTaskDao.enqueue. The fields keep that function's
 * locals between suspension points. invokeSuspend stores each resumed value in taskIdResultField
 * and re-enters the static enqueue implementation, passing null, false and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.local.dao.CloudProxyBackfillTaskDao
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CloudProxyBackfillEnqueueContinuation(
    @JvmField val dao: CloudProxyBackfillTaskDao,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var labelField: Int = 0
    @JvmField
    var taskIdVar: Any? = null
    @JvmField
    var remoteProxyKeyVar: Any? = null
    @JvmField
    var localProxyPathVar: Any? = null
    @JvmField
    var fileGoneVar: Boolean = false
    @JvmField
    var taskIdResultField: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.taskIdResultField = result.value
        // Setting the sign bit marks the label as a resumption, so the re-entered enqueue
        // continues from its saved label instead of starting over.
        this.labelField = this.labelField or Int.MIN_VALUE
        return CloudProxyBackfillTaskDao.`enqueue$suspendImpl`(dao, null, false, this)
    }
}
