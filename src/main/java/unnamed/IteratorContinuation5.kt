/*
 * Holds the suspended state of ApiErrorParser.consumeAll: the saved iterator, state label and
 * latest result. On resume it stores the result, sets the label's sign bit and re-enters
 * consumeAll with a null first argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for [ApiErrorParser.consumeAll]. */
internal class IteratorContinuation5(completion: Continuation<Any?>?) : ContinuationImpl(completion) {

  var iterator: Iterator<Any?>? = null
  var result: Result<Any?> = Result.success(null)
  var label: Int = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    return ApiErrorParser.consumeAll(null, this)
  }
}
