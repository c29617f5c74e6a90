/*
 * Continuation that, when resumed, calls FilmRollViewModel.repairThumbnail again with three null
 * arguments, false and itself as the continuation, and returns whatever that call returns,
 * COROUTINE_SUSPENDED included, without wrapping it in a Result. The suppression lets it extend
 * the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** 挂起后恢复时重新进入 [FilmRollViewModel.repairThumbnail] 的续体。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
class ResumeSaveContinuation(repository: FilmRollViewModel, completion: ContinuationImpl?) : ContinuationImpl(completion) {
        /**
         * No field from stateA through attemptCount is read in this class; only resultValue and
         * resumeLabel are written.
         */
        var stateA: Any? = null
        var stateB: Any? = null
        var stateC: Any? = null
        var stateD: Any? = null
        var stateE: Any? = null
        var stateF: Any? = null
        var stateG: Any? = null
        var stateH: Any? = null
        var stateI: Any? = null
        var stateJ: Any? = null
        var firstText: String? = null
        var secondText: String? = null
        var forceFlag: Boolean = false
        var timestamp: Long = 0
        var attemptCount: Int = 0
        var resultValue: Any? = null
        var resumeLabel: Int = 0
        val repository: FilmRollViewModel = repository

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            this.resultValue = result.value;
            this.resumeLabel = this.resumeLabel or Integer.MIN_VALUE;
            return (repository::repairThumbnail as (Any?, Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, false, this)
        }
    }
