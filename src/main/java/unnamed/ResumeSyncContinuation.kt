/*
 * Continuation that, when resumed, stores the resumed value, sets the high bit of label and calls
 * FilmRollViewModel.loadLabsFirstPage again with itself as the only argument, returning that
 * call's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** 挂起后恢复时重新进入 [FilmRollViewModel.loadLabsFirstPage] 的续体。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
class ResumeSyncContinuation(repository: FilmRollViewModel, completion: ContinuationImpl?) : ContinuationImpl(completion) {
        var result: Any? = null
        var label: Int = 0
        val repository: FilmRollViewModel = repository

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            // The parameter named result shadows the field, hence the explicit this.
            this.result = result.value;
            this.label = this.label or Integer.MIN_VALUE;
            return (repository::loadLabsFirstPage as (Continuation<Any?>) -> Any?)(this)
        }
    }
