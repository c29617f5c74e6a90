/*
 * Holds the resumable state of PhotoMatcher.matchByFingerprint: invokeSuspend stores the resumed
 * value in result, sets the sign bit of label while keeping its low bits, and calls
 * matchByFingerprint again through a function reference with a null first argument and this
 * object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for [PhotoMatcher.matchByFingerprint]. */
class MatchByFingerprintContinuation(
    val outer: PhotoMatcher,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var value: LocalPhoto? = null
    var result: Any? = null
    var `L$0`: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this@MatchByFingerprintContinuation.result = result.value
        this@MatchByFingerprintContinuation.label = this@MatchByFingerprintContinuation.label or Int.MIN_VALUE
        return (outer::matchByFingerprint as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
    
}
