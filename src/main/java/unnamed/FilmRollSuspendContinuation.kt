/*
 * Continuation for FilmRollViewModel.createMultiRollOrder. Each resume stores the result, sets
 * label's sign bit and calls that method with null arguments, passing this object, with its saved
 * fields, as the continuation.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class FilmRollSuspendContinuation(
    val viewModel: FilmRollViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var sortKey: Any? = null
    var items: List<Any?>? = null
    var savedC: Any? = null
    var savedD: Any? = null
    var savedE: Any? = null
    var savedF: Any? = null
    var savedG: Any? = null
    var result: Result<Any?>? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return viewModel.createMultiRollOrder(null, null, null, null, null, null, null, this)
    }
}
