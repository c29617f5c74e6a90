/*
 * Resumption frame for FilmRollViewModel.refreshFilmModels, keeping local fields and an iterator
 * next to the resumed value and label. invokeSuspend calls refreshFilmModels again with a null
 * argument and this frame, and returns whatever it gives back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class IteratorContinuation2(@JvmField val owner: FilmRollViewModel, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var local0: Any? = null
    @JvmField var local1: Any? = null
    @JvmField var local2: Any? = null
    @JvmField var iterator: Iterator<*>? = null
    @JvmField var local3: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        this.label = label or Int.MIN_VALUE
        return (owner::refreshFilmModels as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
