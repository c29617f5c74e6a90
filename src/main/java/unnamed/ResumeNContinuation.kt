/*
 * A continuation object for FilmRollViewModel.resumeSave. Its fields keep that function's locals
 * across suspensions. Each resume stores the result, sets the top bit of resumeLabel and calls
 * resumeSave again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumeNContinuation(val owner: FilmRollViewModel, completion: ContinuationImpl) : ContinuationImpl(completion) {
    var entityState: Any? = null
    var photosState: Any? = null
    var listState: Any? = null
    var urisState: Any? = null
    var sender: Any? = null
    var retryCount: Int? = null
    var pending: Any? = null
    var startTime: Long = 0
    var completed: Boolean = false
    var result: Result<Any?> = Result.success(null)
    var resumeLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // 置位最高位，标记本次为恢复调用
        resumeLabel = resumeLabel or Int.MIN_VALUE
        val y = FilmRollViewModel.backgroundScope
        // The null arguments are passed on resume. resumeSave reads its state from this object
        // instead.
        return owner.resumeSave(null, null, this)
    }
}
