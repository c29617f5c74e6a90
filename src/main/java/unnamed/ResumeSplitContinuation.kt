/*
 * Continuation that, when resumed, calls FilmRollViewModel.updateFilmRollFrameFormat again with
 * three null arguments and itself as the continuation, passing the call's return value straight
 * back. The suppression lets it extend the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.selrotec.data.model.HalfFrameSplitState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** 挂起后恢复时重新进入 [FilmRollViewModel.updateFilmRollFrameFormat] 的续体。 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")
class ResumeSplitContinuation(repository: FilmRollViewModel, completion: ContinuationImpl?) : ContinuationImpl(completion) {
        /**
         * The named and lettered fields are not read in this class.
         */
        var stateA: Any? = null
        var fileName: String? = null
        var assetId: String? = null
        var stateD: Any? = null
        var stateE: Any? = null
        var splitState: HalfFrameSplitState? = null
        var stateG: Any? = null
        var stateH: Any? = null
        var resultValue: Any? = null
        var resumeLabel: Int = 0
        val repository: FilmRollViewModel = repository

        public override fun invokeSuspend(result: Result<Any?>): Any? {
            // result.value is stored as is, so a failed Result is kept here without throwing.
            this.resultValue = result.value;
            this.resumeLabel = this.resumeLabel or Integer.MIN_VALUE;
            return (repository::updateFilmRollFrameFormat as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, this)
        }
    }
